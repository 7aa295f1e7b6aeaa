package blackboard.cms.artifact.impl;

import blackboard.cms.access.ObjectAvailableManager;
import blackboard.cms.artifact.ArtifactManagerEx;
import blackboard.cms.artifact.BaseArtifact;
import blackboard.cms.artifact.CircularReferenceException;
import blackboard.cms.artifact.SaveArtifactException;
import blackboard.cms.filesystem.CSItem;
import blackboard.cms.managecontentarea.ContentAreaUtil;
import blackboard.cms.metadata.CSFormManagerFactory;
import blackboard.cms.metadata.MetadataManagerFactory;
import blackboard.cms.metadata.BridelinMetadata;
import blackboard.cms.platform.contentsystem.data.ContentSystemResourceURL;
import blackboard.cms.platform.contentsystem.search.CriterionSearchUtil;
import blackboard.cms.util.BbPrincipalUtil;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.cms.bridelin.impl.BlackboardFileMetaData;
import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.cms.bridelin.security.FileSystemGrantAllSecurityManager;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.impl.IdWrapper;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.contentsystem.data.SimpleCSItem;
import blackboard.platform.contentsystem.data.artifact.ArtifactFile;
import blackboard.platform.contentsystem.data.artifact.ArtifactType;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ResourceUtil;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.service.FieldDbLoader;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.servlet.form.IViewableElement;
import blackboard.servlet.form.struts.UIFormMarshaller;
import blackboard.util.ArtifactUtil;
import blackboard.util.RequestUtil;
import blackboard.util.StringUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalBase;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.QuotaExceededException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The instance fields hold the working state of a single save. reset() clears them before and
 * after each save, so an instance serves one save at a time.
 */
public class ArtifactManagerImpl implements ArtifactManagerEx
{
  // match bridelin id as ourl to resolve links
  private static final String BRIDELIN_ID_URL_SEARCH_STR = "<\\s*a\\s*[^>]+bbcswebdav(/xid-\\w+)\"[^<]+</a>";
  
  /**
   * The ids embedded directly in the content being saved, kept only if they resolve to an artifact
   * type.
   */
  private final Set<String> _currentEmbeddedFileIds = new HashSet<String>();  // all the embedded artifacts
  /**
   * Every descendant of the file being saved: direct embeds plus everything they embed.
   */
  private final Set<String> _children = new HashSet<String>();
  /**
   * Per-save metadata cache keyed by entry id, so repeated lookups in one save hit the server
   * once.
   */
  private final Map<String, BlackboardFileMetaData> _cachedFiles = new HashMap<String, BlackboardFileMetaData>();
  /**
   * Direct children per entry id, filled on first lookup or seeded for the current file.
   */
  private final Map<String, Set<String>> _cachedImmediateChildrenList = new HashMap<String, Set<String>>();
  /**
   * Memo of getNewChildren results per entry id.
   */
  private final Map<String, Set<String>> _cachedNewChildren = new HashMap<String, Set<String>>();
  /**
   * Pending children-list writes per parent, applied at the end of processRemovedChildren.
   */
  private final Map<String, Set<String>> _parentIdToChildListToUpdate = new HashMap<String, Set<String>>();
  /**
   * Pending parent-list writes per child, applied after the children writes.
   */
  private final Map<String, Set<String>> _childIdToParentListToUpdate = new HashMap<String, Set<String>>();
  /**
   * Reassigned in init to the sets read from the file's metadata.
   */
  private Set<String> _removedEmbeddedFileIds = new HashSet<String>();
  private Set<String> _originalChildrenIds = new HashSet<String>();
  private Set<String> _parents = new HashSet<String>();
  private String  _currentFileId;
  /**
   * Set by overrideCanSaveArtifact and never reset, so it applies to every later save on this
   * instance.
   */
  private boolean _overrideCanSaveArtifacts = false;
  
  /**
   * Opens a Bridelin context for the logged-in user and always releases it, even when the save
   * fails. Failures are logged and rethrown unchanged.
   */
  public String save(BaseArtifact artifact)
    throws SaveArtifactException, CircularReferenceException, Exception
  {
    Context ctx = null;
    try
    {
      ctx = BridelinContextUtil.getContext();
      return save(artifact, getCurrentLoggedInUser(), ctx);
    }
    catch(final Exception e)
    {
      String msg = "Error occurred while saving Artifact: " + artifact.getName();
      LogServiceFactory.getInstance().logError(msg, e);
      throw e;
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }
  }

  //save the artifact, update embedded artifact IDs, and update children list
  public String save(BaseArtifact artifact, User user, Context context)
    throws SaveArtifactException, CircularReferenceException, Exception
  {
    // The override flag bypasses the service setting. reset() never clears it.
    final boolean canSaveArtifacts = ContentSystemServiceExFactory.getInstance().canSaveArtifactFiles() || _overrideCanSaveArtifacts;
    String strFileId = "";
    
    // With a null artifact, a null user or saving disallowed, nothing is written and "" is
    // returned. Callers such as saveArtifactForTools treat "" as nothing saved.
    if (artifact != null && user != null && canSaveArtifacts)
    {
      // The steps run in a fixed order. The path is checked before anything is written. Embedded
      // ids are parsed before init, which reads them. Circular references are rejected before
      // saveFile. setArtifactProperties must run before the relationship update, because it sets
      // _currentFileId.
      reset(); 
      try
      {
        // ensure that the user has rights and that the filepath exists prior to creating the artifact
        verifyFilePath(artifact.getPath(), context);

        // get the content to be saved
        String formattedContent = artifact.getContent();
        
        // find embedded artifacts and put them in a collection
        parseEmbeddedArtifact(formattedContent, _currentEmbeddedFileIds);
        
        //Initiate and validate the embedded relationship, if the artifact has a file ID
        initAndValidateEmbeddedRelationship(artifact.getEntryId(), context);
        
        //Save the artifact (content)
        FileSystemFile fileSystemFile = saveFile(formattedContent, artifact, user, context);
        
        //Set properties of the artifact
        setArtifactProperties(fileSystemFile, artifact);
        
        //Update the parent-child relationship
        updateParentsChildrenRelationship(context);
       
        // Read before the finally block's reset() clears _currentFileId.
        strFileId = _currentFileId;
      }
      catch(final DuplicateEntryException dee)
      {
        // Storage exceptions are mapped to SaveArtifactException types. The quota case also
        // carries a localized message.
        throw new SaveArtifactException(SaveArtifactException.Type.DUPLICATE_NAME, dee);
      }
      catch(final EntryLockedException ele)
      {
        throw new SaveArtifactException(SaveArtifactException.Type.ENTRY_LOCKED, ele);
      }
      catch(final InvalidEntryNameException iene)
      {
        throw new SaveArtifactException(SaveArtifactException.Type.INVALID_STRING_IN_NAME, iene);
      }
      catch(final QuotaExceededException qee)
      {
        String msg =  LocalizationUtil.getBundleString("cs_errors", "QUOTA_EXCEEDED_ERROR");
        throw new SaveArtifactException(SaveArtifactException.Type.QUOTA_EXCEEDED_ERROR, msg, qee); 
      }
      catch(final Exception e)
      {
        throw e;
      }
      finally
      {
        // Clearing again after the save stops cached metadata and pending updates from leaking
        // into the next save on this instance.
        reset();
      }
    }
    else
    {
      String msg = "Failed to store artifact because of invalid input/settings.";
      LogServiceFactory.getInstance().logWarning("Failed to store artifact because of invalid input/settings." );
    }
    return strFileId;
  }
  
  // ensure that the user has rights and that the filepath exists prior to creating the artifact
  public void verifyFilePath(String strPath, Context ctx)
  throws SaveArtifactException
  {
    // An empty path skips every check.
    if( StringUtil.notEmpty(strPath))
    {
      // The content-area rule is checked before the lookup and throws its own type.
      if(!ContentAreaUtil.canAddContentToContentArea(strPath))  // don't attempt to publish to Content System
      {
        throw new SaveArtifactException(SaveArtifactException.Type.NOT_ALLOWED_TO_ADD_TO_CONTENT_AREA);
      }
      try
      {
        FileSystemEntry entry = BridelinFileSystemUtil.findFileSystemEntryByRequest(strPath, ctx);
        if ( !ctx.isEntryWriteable(entry) )
          throw new SaveArtifactException(SaveArtifactException.Type.INSUFFICIENT_PERMISSION);
      } catch (Exception xe) { // problems finding filepath, shouldn't save artifact
        // Any failure here, including the permission exception just thrown, is reported as
        // INSUFFICIENT_PERMISSION.
        throw new SaveArtifactException(SaveArtifactException.Type.INSUFFICIENT_PERMISSION, xe);
      }
    }
  }
  
  //update the embedding parent-child relationship info
  //add children for new embeddedFiles
  //delete children from no more embedding file 
  private void updateParentsChildrenRelationship(Context context) throws BridelinException
  {
    //Generate itemSet for added embedded children and process the added embedded children files
    processAddedChildren(context);

    //Generate itemSet for removed embedded children files and process them
    processRemovedChildren(context);
  }
  
  //generate a hashSet for added embedded children; and then use this hashset to update the parents and children relationship for all the parents
  private void processAddedChildren(Context context) throws BridelinException
  {
    //should not process them
    if(_children== null || _children.size() <= 0 || StringUtil.isEmpty(_currentFileId))
    {
      // Needs _currentFileId, which setArtifactProperties sets, and at least one descendant.
      return;
    }
    
    // delete the duplicate using removeAll, only new children can be saved
    // also the parents of these deleted duplicate children should not have their children updated
    final Set<String> newChildren = new HashSet<String> (_children); 
    // Only ids that were not descendants before this save count as new. Children that were already
    // present keep their existing parent lists, and their ancestors are not updated again.
    newChildren.removeAll(_originalChildrenIds);
    
    if (newChildren.size() > 0) // have some new children
    {
      // add the current file as a parent for the added children
      _parents.add(_currentFileId);
      for (String strChildId : newChildren)
      {
        BlackboardFileMetaData child = getFileByEntryIdWithCaching(strChildId, context);
        if (child != null )
        {
          child.addArtifactParents(_parents);
        }
      }
      
      // The current file is added for the child loop and removed before the parent loop. Each new
      // child gets every ancestor plus the current file as an embedding parent, but only ancestors
      // get newChildren added: the current file's own child lists were written in
      // setArtifactProperties. Example: A embeds B, and B now embeds C. Then _parents is {A, B}, C
      // gets parents {A, B}, and A gets child C.
      _parents.remove(_currentFileId);
      //update the parents' embedding parents with the new children
      for (String strParentId : _parents)
      {
        BlackboardFileMetaData parent = getFileByEntryIdWithCaching(strParentId, context);
        if (parent != null )
        {
          parent.addArtifactChildren(newChildren);
        }
      }
    }
  }
  
  //generate hashSets for removed embedded children files and process them
  private void processRemovedChildren(Context context) throws BridelinException
  {
   // This runs only when init found previously direct children that are no longer embedded, and
   // only after setArtifactProperties has set _currentFileId.
   if(_removedEmbeddedFileIds== null || _removedEmbeddedFileIds.size() <= 0 || StringUtil.isEmpty(_currentFileId))
    {
      return;
    }
   
   // The current file is handled first, comparing its old descendants with the descendants
   // computed for this save. Then _parents is cut down to ancestors only, and each ancestor's
   // descendant set is recomputed from direct children.
   updateRelationshipForRemovedChildren(_originalChildrenIds, _children, _currentFileId, context);
    
   //process the current file's removed embedded children files's parent-child relationship
   //get all the parents for the currentFileId
   _parents.remove(_currentFileId);
   
   //We should have parents only the removed embedded children files are still existing in other file as its children 
   //If the current file is not embedded in any other file, then it should not have any parents
   if (_parents.size() > 0)
   {
     for (String strParentId: _parents)
     {
       //get all the children, the parent is currently having
       final BlackboardFileMetaData parentFile = getFileByEntryIdWithCaching(strParentId, context);
       if (parentFile != null)
       {
         final Set<String> oldChildren = parentFile.getArtifactEmbeddedChildrenAsSet();
         
         //get all the new children the parent should have based on whether the current fileId is embedded in some other file
         final Set<String> newChildren = getNewChildren(parentFile, strParentId, context);
         
         //if we need to update the relationship for the children of this parent, the parent should be the one we should update its children
         updateRelationshipForRemovedChildren(oldChildren, newChildren, strParentId, context);      
       } 
     }
   }
   
   //update the childrenIds for all the parentIds
   if ( _parentIdToChildListToUpdate != null && _parentIdToChildListToUpdate.size() > 0)
   {
     Set<String> childrenSet;
     // Parent writes are applied only after every ancestor has been processed, so each parent is
     // written once with its final set.
     for (String strParentId:  _parentIdToChildListToUpdate.keySet())
     {
       childrenSet = _parentIdToChildListToUpdate.get(strParentId);
       BlackboardFileMetaData parentFile = getFileByEntryIdWithCaching(strParentId, context);
       if (parentFile != null)
       {
         parentFile.setArtifactEmbeddedChildren(childrenSet);
       }
     }
   }
   
   //update parentIds for some of its children, if the current file is removed as a parent by that child
   if ( _childIdToParentListToUpdate != null && _childIdToParentListToUpdate.size() > 0)
   {
     Set<String> parentSet;
     // Child parent-lists are written last, after every removal has been folded into
     // _childIdToParentListToUpdate.
     for (String strChildId:  _childIdToParentListToUpdate.keySet())
     {
       parentSet = _childIdToParentListToUpdate.get(strChildId);
       BlackboardFileMetaData childFile = getFileByEntryIdWithCaching(strChildId, context);
       if (childFile != null)
       {
         childFile.setArtifactEmbeddingParents(parentSet);
       }
     }
   }
  }

  /**
   * Returns the id's direct children plus all their descendants, memoised per id in
   * _cachedNewChildren. Example: P embeds X and Y, and X embeds Z, giving {X, Y, Z}. The recursion
   * ends only when the stored embedding graph has no cycle, which the save path enforces in
   * initAndValidateEmbeddedRelationship.
   */
  private Set<String> getNewChildren(BlackboardFileMetaData parentFile, String strParentId, Context context) throws BridelinException
  {
    Set<String> newChildren = new HashSet<String>();
    
    if (parentFile == null || StringUtil.isEmpty(strParentId))
    {
      return newChildren;
    }

    //load from cache if that parent file is already an object in the cache
    if (_cachedNewChildren.containsKey(strParentId))
    {
      // The cached set is returned as is, not copied.
      newChildren = _cachedNewChildren.get(strParentId);
    }
    else
    {
      final Set<String> childrenOfChild = new HashSet<String>();
      
      //get all the immediate children of the parent
      newChildren = getImmediateChildrenSet(parentFile, strParentId);
      
      // The children of each child are gathered recursively so that descendants at any depth are
      // included.
      if ( newChildren != null && newChildren.size() > 0 ) // have new children
      {
        //get the list of children of children, followed by recursion, so we can check children of nth level
        for (String strChildId: newChildren)
        {
          final BlackboardFileMetaData childFile = getFileByEntryIdWithCaching(strChildId, context);
          //If there's error when finding the file artifact, we should still get a valid null object for the embedded child file
          if (childFile != null)
          {
            final Set<String> childrenList = getNewChildren(childFile, strChildId, context);
            if (childrenList.size() > 0 )
            {
              childrenOfChild.addAll(childrenList);
            }
          }
        }
        
        //add back the children of child generated from recursive calls
        if (childrenOfChild.size() > 0 )
        {
          newChildren.addAll(childrenOfChild);
        }
      } 
      //cache the new list of children
      _cachedNewChildren.put(strParentId, newChildren);
    }
    return newChildren;
  }
  
  //compare the original children set with the new children set 
  //we need to delete the current file and its original childrenIds from the original childRen'parents list
  private void updateRelationshipForRemovedChildren(Set<String> originalChildren, Set<String> newChildren, String strParentId, Context context) throws BridelinException
  {
    // Nothing to do without a parent id or any original children.
    if (StringUtil.isEmpty(strParentId) || originalChildren.size() <= 0) 
    {
      return;
    }
    //get the children to be removed by doing a removeAll() 
    originalChildren.removeAll(newChildren);
    
    // originalChildren has just been reduced in place to the removed ids, so the caller's set is
    // changed. Example: original {X, Y, Z} and new {X} leave {Y, Z}.
    if (originalChildren.size() > 0) // have some dead children
    {
      // The current file's children were already written in setArtifactProperties, so only other
      // ancestors are queued here. The queued value is the parent's full recomputed descendant
      // set.
      if (!strParentId.equals(_currentFileId))
      {
        _parentIdToChildListToUpdate.put(strParentId, newChildren);
      }
      
      for (String strChildId : originalChildren) 
      {
        final BlackboardFileMetaData childOfEmbeddedFile = getFileByEntryIdWithCaching(strChildId, context);
        if (childOfEmbeddedFile != null)
        {
          // A child seen again takes its parent set from the pending map, so removals by several
          // parents accumulate on one set. Example: Y has parents {A, B}. Removing A queues {B},
          // and removing B then queues {}.
          final Set<String> parentsOfChild = getParentsSetFromCache(childOfEmbeddedFile, strChildId);
          if (parentsOfChild != null && parentsOfChild.size() > 0 && parentsOfChild.contains(strParentId))
          {
            parentsOfChild.remove(strParentId);
            //update the map, so later we can use it to update the parents list of the childrenIds in the map
            _childIdToParentListToUpdate.put(strChildId, parentsOfChild);
          }
        }
      } 
    }
  }
  
  //get the parents list from _childIdToParentListToUpdate, or from the child file's metadata if not there yet
  private Set<String> getParentsSetFromCache(BlackboardFileMetaData childFile, String strChildId) throws BridelinException
  {
    // A null result means the input was empty. The caller checks for null.
    if (childFile == null || StringUtil.isEmpty(strChildId)) 
    {
      return null;
    }
    
    final Set<String> parentsOfChild;
    // A child already updated in this pass takes its pending set, so earlier removals are not
    // lost.
    if (!_childIdToParentListToUpdate.containsKey(strChildId))//we have not encounter this child yet
    {
      parentsOfChild  = childFile.getArtifactEmbeddingParentsAsSet();
    }
    else
    {
      parentsOfChild = _childIdToParentListToUpdate.get(strChildId);
    }
    
    return parentsOfChild;
  }
  
  //get the set of immediate children files embedded in the current parentFile
  //cache the result
  private Set<String> getImmediateChildrenSet(BlackboardFileMetaData parentFile, String strParentId) throws BridelinException
  {
    // Returns an empty set for an empty id or a null file. Otherwise the stored direct children
    // are loaded once and cached.
    Set<String> result = new HashSet<String>();
    if (StringUtil.notEmpty(strParentId) && parentFile != null)
    {
      if (! _cachedImmediateChildrenList.containsKey(strParentId))//we have not encountered this child yet
      {
        result = parentFile.getArtifactDirectlyEmbeddedChildrenAsSet();
        _cachedImmediateChildrenList.put(strParentId, result);
      }
      else
      {
        result = _cachedImmediateChildrenList.get(strParentId);
      }
    }
    return result;
  }
  
  
  //Per file context, do the followings:
    //1. Get all parents of this file if it has a Bridelin file ID.
    //2. Get all children of this file from all the embedded artifacts.
    //3. Get the list of previously embedded artifacts that are no longer embedded.
    //4. Check for circular references.
  private void initAndValidateEmbeddedRelationship(String strEntryId, Context context)
    throws BridelinException, CircularReferenceException
  {    
    if (StringUtil.notEmpty(strEntryId))
    {
      final BlackboardFileMetaData file = getFileByEntryIdWithCaching(strEntryId, context);
      // For an existing file, _parents is seeded with its stored embedding parents plus its own
      // id, so an embed of the file itself counts as a cycle.
      if (file != null)
      {
        //get all the parent ids. Note: This is for checking circular reference on embedded artifaces.
        _parents = file.getArtifactEmbeddingParentsAsSet ();
        
        //Need to include the current file to the parent as well
        _parents.add(strEntryId);
       
        //get the children of the current file
        _originalChildrenIds = file.getArtifactEmbeddedChildrenAsSet();
        
        //get the ids of embedded files that removed from current file
        _removedEmbeddedFileIds= file.getArtifactDirectlyEmbeddedChildrenAsSet();
        
        // Removed direct embeds are the previous direct children minus the current ones. Example:
        // previously {X, Y}, now {Y, W}, gives {X}. When the content embeds nothing, no
        // subtraction happens and every previous direct child counts as removed.
        if (_removedEmbeddedFileIds.size() > 0 && _currentEmbeddedFileIds.size() > 0 )
        {
          //if there are some embedded files not touched in the current version of the current file,they should not belong to the removed list
          //they might not present in the parse result for embedded files, so parse result for all embedded files is not null
          _removedEmbeddedFileIds.removeAll(_currentEmbeddedFileIds);
        }
        
        //Process the new embedded artifacts.  We will need processing only if we newly embedded a file.
        if (_currentEmbeddedFileIds != null && _currentEmbeddedFileIds.size() > 0)
        {
          //Check for circular references.  If there are circular reference, we will throw an exception.
          boolean hasCircularReference = false;
          String strEmbeddedChildName = null;
          
          //check the previous 'parentIds' List for every child artifact
          for (String childEntryId:  _currentEmbeddedFileIds)
          {
            final BlackboardFileMetaData childArtifact = getFileByEntryIdWithCaching(childEntryId, context);
            // Ids whose metadata cannot be loaded are skipped and never count as circular.
            if (childArtifact == null)
            {
              continue;
            }
            // The name is recorded before the checks, so after a break it names the child that
            // caused the cycle, for the exception message.
            strEmbeddedChildName = childArtifact.getEntryName();            

            //one of the embedded artifacts is an ancessor of artifact.  We have a circular references.
            if (_parents.contains(childEntryId))
            {
              // An embedded child that is the file itself or one of its ancestors closes a cycle.
              hasCircularReference = true;
              break; 
            }
    
            //get all the children of the embedded artifact.  Those children will need to be added to file's child ids
            final Set<String> childrenSet = childArtifact.getArtifactEmbeddedChildrenAsSet();
              
            // A cycle also exists when any descendant of an embedded child is the file or one of
            // its ancestors. Example: A embeds B, and saving B to embed C, where C already embeds
            // A, is rejected because A is in {A, B}.
            if (childrenSet != null && childrenSet.size() > 0)
            {
              //if the embedded children list contains some common elements of parent list, then the embedded files would be some circular reference, and we should not save the embedding artifact; 
              if ( containsSomeCommonElement(_parents, childrenSet) )
              {
                hasCircularReference = true; 
                break;
              }
              
              //otherwise, process the embedded children list if it has some elements in it
              _children.addAll(childrenSet);
            }
            
            //if no circular reference detected so far, add self to the children of current file artifact
            _children.add(childEntryId);
          }
          
          //throw exception when there is a circular reference
          if (hasCircularReference)
          {        
            // This is thrown before saveFile, so a rejected artifact leaves nothing written.
            throw new CircularReferenceException(CircularReferenceException.Type.SAVE, strEmbeddedChildName);
          }
        }
      }
    }
    else
    {
      //current file has not been created yet, only add embedded children
      Set<String> nonArtifactIds = new HashSet<String>();
      
      // A file not created yet cannot be embedded anywhere, so no ancestor or cycle check is
      // needed. Only the children are collected.
      for (String childEntryId:  _currentEmbeddedFileIds)
      {
        final BlackboardFileMetaData childArtifact = getFileByEntryIdWithCaching(childEntryId, context);
        if (childArtifact == null ||  !childArtifact.getIsArtifact())
        {
          //something went wrong trying to get the Artifact
          nonArtifactIds.add(childEntryId);
          continue;
        }
        _children.add(childEntryId);
        final Set<String> childrenSet = childArtifact.getArtifactEmbeddedChildrenAsSet();
        if (childrenSet != null && childrenSet.size() > 0)
        {
          _children.addAll(childrenSet);
        }
      }
      
      //if there are some non-artifact ids, we need to update the immediate children set to exclude those children
      if(nonArtifactIds.size() > 0)
      {
        // Ids that failed to load or are not artifacts are dropped here as well. Otherwise
        // setArtifactProperties would store them as direct children.
        _currentEmbeddedFileIds.removeAll(nonArtifactIds);
      }
    }
    return;
  }
  
  //parse the source with regular expression, for finding embedded artifact ids
  private void parseEmbeddedArtifact(String sourceFile, Set<String> embeddedArtifactIdList)
  {   
    // The id is taken from group 3 of the current pattern. The older 9.0 pattern is tried only
    // when the current one finds nothing, so content mixing both formats yields only
    // current-format ids.
    final Matcher targetedMatches = ArtifactUtil.ARTIFACT_PATTERN.matcher(sourceFile);
    boolean bFound = false;
    
    while (targetedMatches.find()) 
    {
      bFound = true;
      final String strFileId= targetedMatches.group(3);
      addArtifactIdToCollection(strFileId, embeddedArtifactIdList);
    }
    
    // try Artifacts from v9.0
    if (!bFound)
    {
      final Matcher targetedMatchesLegacy = ArtifactUtil.ARTIFACT_90_ID_PATTERN.matcher(sourceFile);
      while (targetedMatchesLegacy.find()) 
      {
        final String strFileId= targetedMatchesLegacy.group(2);
        addArtifactIdToCollection(strFileId, embeddedArtifactIdList);
      }
    }   
  }
  
  // final checking to see if the requested artifact is valid, then add to the collection
  private void addArtifactIdToCollection(String strFileId, Set<String> embeddedArtifactIdList)
  {
    if (StringUtil.notEmpty(strFileId)) 
    {
      //Verify an ArtifactType object has been found with the strFileId.
      ArtifactType type = getArtifactType(strFileId);
      // Only ids that resolve to a file with a known artifact type are kept, and duplicates
      // collapse in the set. Each id costs a server lookup in its own context.
      if (type != null) 
      {
        embeddedArtifactIdList.add(strFileId);
      }
    }
  }
  
  // return list of '/xid-...' url parts taken from anchor tags that link into bbcswebdav
  public static List<String> getEmbeddedBridelinIdUrls(String vtbeText)
  {
    // Returns null for empty input, but an empty list when the text has no matching link.
    List<String> urls = null;
    if (StringUtil.notEmpty(vtbeText))
    {
      urls = new ArrayList<String>();

      // The pattern matches an anchor whose attribute contains "bbcswebdav", followed by "/xid-"
      // and word characters and then a closing double quote. Group 1 returns that "/xid-..." part.
      // Example: <a href="/bbcswebdav/xid-123_1">x</a> gives "/xid-123_1". Matching ignores case.
      Pattern pattern = Pattern.compile(BRIDELIN_ID_URL_SEARCH_STR, Pattern.CASE_INSENSITIVE);
      Matcher matcher = pattern.matcher(vtbeText);
      while (matcher.find())
      {
        String url = matcher.group(1);
        urls.add(url);
      }
    }
    return urls;
  }
  
  //find whether the two sets contains some common elements or not
  private boolean containsSomeCommonElement(Set<String> parents, Set<String> children)
  {
    // A copy is used so that removeAll does not change _parents. removeAll returns true exactly
    // when the two sets share an element.
    Set<String> copyOfParents = new HashSet<String> (parents);
    if ( (parents != null && parents.size() > 0) 
         && (children != null && children.size() > 0 ))
    {
      if ( copyOfParents.removeAll(children) ) 
      {
        //the parent list contains some elements of the child list; overlapping 
        return true;
      }
    }
    return false;
  }
  
  //Do the following:
    //1. Create file in file system.
    private FileSystemFile saveFile(String formattedContent, BaseArtifact artifact, User user, Context context)
    throws BridelinException, UnsupportedEncodingException, Exception
    {
      // The request-url stub is replaced with "/" before the compare and the write, so the stored
      // content never contains it.
      if (StringUtil.notEmpty(formattedContent))
      {
        //Need to replace the embedded file request url stub with '/'
        formattedContent = formattedContent.replace("@X@EmbeddedFile.requestUrlStub@X@", "/");
      }
      
      FileSystemFile fileSystemFile = null;
      
      //Write a filesystem file with a name and dat
      if (artifact != null && user != null)
      {
        String currentFileName = ""; //current saved file name
        String currentFileContent = ""; //current saved file content
        
        // Illegal characters are removed and ".html" is appended unless already present. The check
        // is case-sensitive: "Notes" becomes "Notes.html", and "Notes.HTML" becomes
        // "Notes.HTML.html".
        String strNewName = BridelinUtil.removeIllegalFilenameChars(artifact.getName());
        if (StringUtil.notEmpty(strNewName) && !strNewName.endsWith(".html"))
        {
          //if not empty, and not already ends with HTML extension, append it to the end of file name 
          strNewName = strNewName + ".html";
        }
        // The artifact carries the stored name back to the caller.
        artifact.setName(strNewName);

        //load the existing file if the artifact already has an id
        if (StringUtil.notEmpty(artifact.getEntryId()))
        {
          fileSystemFile = getFileSystemFile(artifact.getEntryId(), context);  
          if (fileSystemFile != null)
          {
            currentFileName = FileSystemUtil.getBaseName(fileSystemFile.getName());
            // When this content equals the new content, nothing is written. The existing file is
            // returned, so its properties are still updated.
            currentFileContent = getFileContent(fileSystemFile, context);
            // A changed name moves the file under the same parent folder before any content is
            // written.
            if (StringUtil.notEmpty(strNewName)  && ! StringUtil.isEqual(strNewName, currentFileName))
            {
              fileSystemFile.move(FileSystemUtil.getParentFullName(fileSystemFile.getName()), strNewName, false);      
            }
          }
        }
        //existing file's content remains the unchanged, don't need re-save it
        if ( fileSystemFile != null && StringUtil.isEqual(currentFileContent, formattedContent) )
        {
          //do nothing, don't need to re-save it, since the content is the same as before
        }
        //the file does not exist, or its content is changed, need to save it
        else
        {
          String strOwnerId = BlackboardUser.bbUserIdToBridelinPrincipalID(user.getId());
          String strMimeType = "text/html;charset=UTF-8";
        
          // Encoded as UTF-8 to match the declared mime type and the UTF-8 decoding in
          // getFileContent.
          InputStream is = new ByteArrayInputStream( formattedContent.getBytes("UTF-8") );
          CreateFileData createFileData = new CreateFileData( BridelinContextUtil.getVirtualServer(), 
                                                              artifact.getPath(), 
                                                              strNewName, 
                                                              strMimeType, 
                                                              strOwnerId, 
                                                              is);
          //if user select overwrite option or fileSystem AlreadyExisted, create new file version
          if (artifact.isOverwriteIfSameName() || fileSystemFile != null)
          {
            // An existing file is always written with the overwrite flag.
            createFileData.setOverwriteFlag(true);
          }
          
          fileSystemFile = FileSystem.createFile(createFileData, context);
        }
      }
      return fileSystemFile;
    }
    
    //set the following properties for the stored new artifact
    //artifactType; artifact comment-sharing option for the file; enable versioning, activate tracking, lock
    //in file metadata: set <artifact_directly_embedded_children_ids> and <artifact_embedded_children_ids> properties
    private void setArtifactProperties(FileSystemFile fileSystemFile, BaseArtifact artifact)
      throws BridelinException
    {
      if (fileSystemFile != null && artifact != null )
      {        
        BlackboardFileMetaData bfmd = new BlackboardFileMetaData(fileSystemFile);

        //set artifactType
        bfmd.setArtifactType(artifact.getType());
        
        //set artifact comment-sharing option for the file
        if (artifact.getShareComments() != null)
        {
          bfmd.setCommentType(artifact.getShareCommentsAsString());
        }
        
        //enable versioning
        if(artifact.getEnableVersioning() != null  )
        {
          fileSystemFile.setFileRevisionable(Boolean.valueOf(artifact.getEnableVersioning()));
        }
        //activate tracking
        if(artifact.getEnableTracking() != null )
        {
          fileSystemFile.setFileLogging(Boolean.valueOf(artifact.getEnableTracking()));
        }
        
        // A lock is added only when the file has none, so saving again does not stack locks.
        if(artifact.getLockFile().equals(BlackboardFileMetaData.LockFileOption.TRUE))
        {
          LockEntry[] locks = fileSystemFile.getLocks();
          if (locks == null || locks.length == 0 )
          fileSystemFile.lock(1, 0);
        }
        
        //set the embedded file ids for the current artifact
        if (_currentEmbeddedFileIds != null && !_currentEmbeddedFileIds.isEmpty())
        {
          //set <artifact_directly_embedded_children_ids> property
          bfmd.setArtifactDirectlyEmbeddedChildren(_currentEmbeddedFileIds);
        }

        if (_children != null && !_children.isEmpty() )
        {
          //set <artifact_embedded_children_ids> property
          bfmd.setArtifactEmbeddedChildren(_children);
        }
        
        // _currentFileId is set only here. save() returns it, and both relationship passes return
        // early without it. The current file's metadata object is cached so later updates reuse
        // it. Its immediate-children entry is seeded with the newly parsed direct embeds, so
        // ancestors recomputed in processRemovedChildren see the current file's new content rather
        // than its previously stored children.
        _currentFileId = fileSystemFile.getEntryID() ;
        
        //to later process the updates, since the same file might be added the parents' children IDs or removed from the parents' parent Ids, 
        //we need a local map to do that effectively, without frequent bridelin server connections
        _cachedFiles.put(_currentFileId, bfmd);
        //loaded once for every file , since it is the immediate children of current file; in the later recursive calls, we only need to access the childFile's metadata to get its children files 
        _cachedImmediateChildrenList.put(_currentFileId, _currentEmbeddedFileIds);
      }
    }
    
    //for some newly stored Artifact, we need to query its metadata with its Id
    //for the currentFileId, they already have (we don't need to query them), we just need to get them from the cache
    //for other fileIds added to concern, who are linked by the current file, we need to get their metadata with their fileSystem entry
    //To improve execution performance, a local cache is set up; if the file is already present in the local cache, they will be loaded from the cache; otherwise, they will be loaded from server. Also if it has been loaded from server before, a instance of it is already stored in the cache
    private BlackboardFileMetaData getFileByEntryIdWithCaching(String strEntryId, Context context)
    {
      BlackboardFileMetaData file = null;
      if (StringUtil.notEmpty(strEntryId))
      {
        // Failed lookups are not cached, so they are retried on every call within the same save.
        file = _cachedFiles.get(strEntryId); //check cache
        if (file == null)
        {
          file = getFileByEntryIdNoCaching(strEntryId, context);
          if (file != null)
          {
            //store to cache
            _cachedFiles.put(strEntryId, file); 
          }
        }
      }
      return file;
    }
    
    //query the bridelin to get file's metadata with fileId in the cs
    private BlackboardFileMetaData getFileByEntryIdNoCaching(String strEntryId, Context context)
    {
      BlackboardFileMetaData file = null;
      if (StringUtil.notEmpty(strEntryId))
      {
        FileSystemFile fileSystemFile = getFileSystemFile(strEntryId, context);
        if (fileSystemFile != null)
        {
          file = new BlackboardFileMetaData(fileSystemFile);
        }
      }
      return file;
    }
    
    //get the currently logged in user
    private User getCurrentLoggedInUser()
    {
      ContextManager cm = ContextManagerFactory.getInstance();
      // This is the platform context, not the Bridelin Context imported above, hence the full
      // name.
      blackboard.platform.context.Context bbCtx = cm.getContext();
      return bbCtx.getUser();
    }
    
    //reset some local variables
    private void reset()
    {
      //reset local variables
      _currentFileId = null;
  
      if (_currentEmbeddedFileIds != null)
      {
        _currentEmbeddedFileIds.clear();
      }
      
      if (_removedEmbeddedFileIds != null)
      {
        _removedEmbeddedFileIds.clear();
      }

      if (_children != null)
      {
        _children.clear();
      }
      
      if (_parents != null)
      {
        _parents.clear();
      }
      
      if (_cachedFiles != null)
      {
        _cachedFiles.clear();
      }

      if ( _cachedImmediateChildrenList != null)
      {
        _cachedImmediateChildrenList.clear();
      }
      
      if (_cachedNewChildren != null)
      {
        _cachedNewChildren.clear();
      }
      
      if (_parentIdToChildListToUpdate != null )
      {
        _parentIdToChildListToUpdate.clear();
      }
      
      if (_childIdToParentListToUpdate != null)
      {
        _childIdToParentListToUpdate.clear();
      }

    }

     
    //get the Artifact contents for the file ID
    //if bDetailed is true, embedded artifacts are resolved into the content
    public BaseArtifact getFormattedArtifactById(String strEntryId, boolean bDetailed)
    throws BridelinException, CircularReferenceException, Exception
    {
      if (StringUtil.notEmpty(strEntryId))
      {
        Context ctx = null;
        try {
          ctx = BridelinContextUtil.getContext();
          return getFormattedArtifactById(strEntryId, bDetailed, ctx);
        } 
        finally 
        {
          BridelinContextUtil.releaseContext(ctx);
        }
      }
      return null;
    }
    
    public BaseArtifact getFormattedArtifactById(String strEntryId, boolean bDetailed, Context context)
    throws BridelinException, CircularReferenceException, Exception 
    {
      if (StringUtil.notEmpty(strEntryId))
      {
        // Returns null for an empty id or a file that cannot be found.
        FileSystemFile fileSystemFile = getFileSystemFile(strEntryId, context);  
        if (fileSystemFile == null)
        {
          return null; 
        }
        //Load the metadata attributes for the file.
        final BlackboardFileMetaData file = new BlackboardFileMetaData(fileSystemFile);
        
        String strName = file.getEntryName();
        String strArtifactType = file.getArtifactType();
        String strPath = FileSystemUtil.getParentFullName(fileSystemFile.getName());
        String fileContents = getFileContent(fileSystemFile, context);
        //If there are embedded artifacts, we will need replace them with their file content.
        
        if (StringUtil.notEmpty(fileContents) && bDetailed)
        {
          // With bDetailed, embedded artifacts are resolved and circular references throw. Empty
          // content is returned as is.
          fileContents = getResolvedFileContent(fileContents, strEntryId, context);        
        }
        return new BaseArtifact(strName, strPath, strArtifactType, fileContents, strEntryId);
      }
      else
      {
        return null;
      }
    }
    
    //Returns the file contents for a FileSystemFile object.
    private String getFileContent(FileSystemFile fileSystemFile, Context context) throws Exception
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
      try 
      { 
        //read the contents of fileSystemFile into a OutputStream 
        BridelinFileSystemUtil.downloadFile(fileSystemFile.getName(), bos, context);   
      }
      finally 
      { 
        // Closing a ByteArrayOutputStream has no effect, so toString still works afterwards.
        bos.close(); 
      } 
      return bos.toString("UTF-8");
    }
    
    //get the file name
    private String getFileName(FileSystemEntry entry)
    {
      if (entry != null)
      {
        return FileSystemUtil.getBaseName(entry.getName());
      }
      return "";
    }    
    
    //Returns file content with embedded artifact embedded recursively.
    //Circular references are detected and reported with a CircularReferenceException.
    public String getResolvedFileContent(String strFilePath)
    throws BridelinException, CircularReferenceException, Exception
    {
      // Returns null for an empty path, while the context overload returns "" for an empty path, a
      // missing entry or empty content.
      if (StringUtil.notEmpty(strFilePath))
      {
        Context ctx = null;
        try {
          ctx = BridelinContextUtil.getContext();
          return getResolvedFileContent(strFilePath, ctx);
        } 
        finally 
        {
          BridelinContextUtil.releaseContext(ctx);
        }
      }
      return null;
    }
    
    public String getResolvedFileContent(String strFilePath, Context context)
    throws BridelinException, CircularReferenceException, Exception
    {
      if (StringUtil.notEmpty(strFilePath))
      {
        FileSystemEntry entry = getFileByFilePath(strFilePath, context);
        if (entry != null)
        { 
          String strFileContent = getContentOfFileSystemEntry(entry, context);
          if (StringUtil.notEmpty(strFileContent))
          {
            // The parent set holds the file and its stored embedding parents, so embedding any of
            // them throws a VIEW circular reference.
            final Set<String> parentIds = new HashSet<String>();
            final BlackboardFileMetaData file = new BlackboardFileMetaData(entry);
            //add current file id to the parent id list
            parentIds.add(entry.getEntryID());
            final Set<String> parents =  file.getArtifactEmbeddingParentsAsSet ();
            if ( parents != null && parents.size() > 0 )
            {
              parentIds.addAll(parents);
            }      
            return getResolvedFileContent(strFileContent, parentIds, context);
          }
        }
      }
      return "";
    }
    
    public String getResolvedFileContent(String strContent, String strFileId) 
    throws BridelinException, CircularReferenceException, Exception
    {
      if (StringUtil.notEmpty(strContent))
      {
        // Without an artifact tag in either format, the content is returned unchanged and no
        // context is opened.
        if ( ( ArtifactUtil.ARTIFACT_PATTERN.matcher(strContent).find() ) ||
          ( ArtifactUtil.ARTIFACT_90_ID_PATTERN.matcher(strContent).find() )
            )
          {
          Context ctx = null;
          try 
          {
            ctx = BridelinContextUtil.getContext();
            return getResolvedFileContent(strContent, strFileId, ctx);
          } 
          finally 
          {
            BridelinContextUtil.releaseContext(ctx);
          }
        }
      }
      return strContent;      
    }
    
    //Resolves the artifact tags in the given content, using the file id (if any) and its parents for circular reference checks.
    public String getResolvedFileContent(String strContent, String strFileId, Context context) 
    throws BridelinException, CircularReferenceException, Exception
    {
      if (StringUtil.notEmpty(strContent))
      {
        final Set<String> parentIds = new HashSet<String>();
   
        if (RequestUtil.isNotNull(strFileId))
        {
          // A failed lookup is only logged. Resolution then goes on with an empty parent set, so
          // cycles are caught only when an id recurs inside the walk.
          try
          {         
            final BlackboardFileMetaData file = getFileByEntryIdNoCaching(strFileId, context);
            if (file != null)
            {
              parentIds.add(strFileId);
              final Set<String> parents =  file.getArtifactEmbeddingParentsAsSet ();
              if ( parents != null && parents.size() > 0 )
              {
                parentIds.addAll(parents);
              }      
            }
          } 
          catch(Exception e)
          {
            String msg = "Error to find artifact with id: " + strFileId + ", and exception message: " + e.getMessage();
            LogServiceFactory.getInstance().logWarning(msg);
          }
        }
        return getResolvedFileContent(strContent, parentIds, context); 
      }
      return strContent;
    }

    private String getResolvedFileContent(String strContent, Set<String> parentIds, Context context)
    throws BridelinException, CircularReferenceException, Exception
    {
      // Both artifact formats are handled. The 9.0 pattern is used only when no current-format tag
      // matches.
      if (parentIds == null)
      {
        parentIds = new HashSet<String>();
      }

      StringBuffer output = new StringBuffer();
      boolean found = false;
      //resolve current artifact tags
      final Matcher targetedMatches = ArtifactUtil.ARTIFACT_PATTERN.matcher(strContent);
      while (targetedMatches.find()) 
      {  
        found = true;
        final String strOriginalArtifactTag = targetedMatches.group(1);
        final String strFileId = targetedMatches.group(3);
        // Group 0 is the default, so a tag that cannot be resolved stays in the output unchanged.
        String replacementValue = targetedMatches.group(0); // return the original string if no valid artifact
        if (StringUtil.notEmpty(strFileId))
        {
          replacementValue = getResolvedFileContent( strOriginalArtifactTag, 
              strFileId,
              replacementValue,
              parentIds,
              context );
        }
        // Append the intervening text and the replacement
        // Note this method may throw an Exception
        targetedMatches.appendReplacement(output, Matcher.quoteReplacement(replacementValue));
      }
      // Append the intervening text
      if (found) {
          // Both branches end with appendTail, so text after the last tag, or the whole content
          // when nothing matches, is kept.
          targetedMatches.appendTail(output);
      } 
      else {
        //resolve 9.0 artifacts
        final Matcher targetedMatchesLegacy = ArtifactUtil.ARTIFACT_90_ID_PATTERN.matcher(strContent);
        while (targetedMatchesLegacy.find()) 
        {  
          final String strOriginalArtifactTag = targetedMatchesLegacy.group(1);
          final String strFileId = targetedMatchesLegacy.group(2);
          String replacementValue = targetedMatchesLegacy.group(0); // return the original string if no valid artifact

          if (StringUtil.notEmpty(strFileId))
          {
            replacementValue = getResolvedFileContent( strOriginalArtifactTag, 
                strFileId,
                replacementValue,
                parentIds,
                context );
          }

          // Append the intervening text and the replacement
          // Note this method may throw an Exception
          targetedMatchesLegacy.appendReplacement(output, Matcher.quoteReplacement(replacementValue));
        }
        // Append the intervening text
        targetedMatchesLegacy.appendTail(output);
      }

      return output.toString();
    }
    
    private String getResolvedFileContent( String strOriginalArtifactTag, 
                                           String strFileId, 
                                           String replacementValue, 
                                           Set<String> parentIds, 
                                           Context context )
    throws BridelinException, CircularReferenceException, Exception
    {
      // Returns the original match unless the entry is a non-empty artifact.
      String result = replacementValue;
      
      if (StringUtil.notEmpty(strFileId))
      {
        FileSystemEntry entry = null;
        try
        {
          // Lookup errors are logged and treated like a missing entry.
          entry = BridelinFileSystemUtil.findFileSystemEntryByRequest(strFileId, context);
        } 
        catch (Exception e)
        { 
          String msg = "Error occurred while loading embedded Content Collection entry with id: " + strFileId;
          LogServiceFactory.getInstance().logWarning(msg, e);
        }

        if (entry != null && getIsAsArtifact(entry))
        { 
          // Only ancestors on the current branch count. Example: A embeds B twice and both
          // resolve; only B embedding B throws.
          if (parentIds.contains(strFileId))
          {
            // We have a recursive reference here.  We won't replace the embedded tag.
            throw new CircularReferenceException (CircularReferenceException.Type.VIEW, getFileName(entry));
          }
          String strFileContent = getContentOfFileSystemEntry(entry, context); 
          if (StringUtil.notEmpty(strFileContent))
          {
            //Add the current fileId to parent Id list. We will need it for the next level of call.
            final Set<String> parentsOfCurrentBranch = new HashSet<String>(parentIds);
            
            // Each branch gets its own copy, so sibling embeds of the same file are not mistaken
            // for a cycle.
            parentsOfCurrentBranch.add(strFileId); //New set with outer loop entry add the the set
            strFileContent = getResolvedFileContent(strFileContent, parentsOfCurrentBranch, context);
            
            String strEscapedOriginalArtifactTag = Pattern.quote(strOriginalArtifactTag);
            String strEscapedFileContent = Matcher.quoteReplacement(strFileContent);
            // The tag is taken literally via Pattern.quote, and quoteReplacement keeps any '$' or
            // '\' in the embedded content. Only the first occurrence within the match is replaced.
            result = replacementValue.replaceFirst(strEscapedOriginalArtifactTag, strEscapedFileContent);
          }
        }
        else if (entry == null)
        {
          LogServiceFactory.getInstance().logWarning("Invalid embedded Content Collection entry with id: " + strFileId);
        }
      }
      
      return result;
    }
    
    // render the metadata attributes of one metadata artifact tag
    private void processMetadataAttributes(ArrayList<String> newId, Matcher targetedMatches, Context ctx)
    throws Exception
    {
      String strAttributesAndFormatAndFileId = targetedMatches.group(2);
      // Group 2 is taken as "attributes#format#fileId", with the attributes separated by ':'. The
      // -1 limit keeps trailing empty parts, so "a:b#LINEAR#" still gives three parts, and the
      // empty file id is handled below. Fewer than two '#' leaves index 1 or 2 missing.
      String[] attributesAndPrefs = strAttributesAndFormatAndFileId.split("#", -1);
      String[] attributes = attributesAndPrefs[0].split(":");
      String format = attributesAndPrefs[1];
      String fileIdStr = attributesAndPrefs[2];
      
      StringBuilder sbAppend = new StringBuilder();
      
      // if the fileId is empty then the reference to the Artifact is null
      if(StringUtil.isEmpty(fileIdStr) )
      {
        // Every metadata tag adds exactly one entry to newId, and an empty string on failure.
        // getMetadataAttributesContent swaps the i-th match for newId.get(i), so a path that
        // returns without adding an entry would shift every later replacement onto the wrong tag.
        // Exceptions other than BridelinException propagate and abort the whole call.
        newId.add("");
        return;
      }
      
      FileSystemEntry fse = null;
      try
      {
        fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(fileIdStr, ctx);
      } 
      catch (BridelinException x)
      {
        String msg = "Bridelin exception while finding file system entry by constructed url: " + fileIdStr;
        LogServiceFactory.getInstance().logWarning(msg,x);
        newId.add("");
        return;
      }
      
      BridelinMetadata value = MetadataManagerFactory.getInstance().load(fse,ctx);
      
      //check to see that the item has metadata forms assigned
      final List<Form> formList = CSFormManagerFactory.getInstance().loadAvailableFormsByEntityId(fse.getEntryID());
      final HashMap<String, Id> attribToFormMap = MetadataManagerFactory.getInstance().getFormAttributeMapping(formList);
      
      final String displayClass;
      // Format "TABULAR" in any case selects the tabular layout; every other value is linear.
      if (StringUtil.isEqualIgnoreCase("TABULAR", format))
      {
        displayClass = "md_tabular";
      }
      else
      {
        displayClass = "md_linear";
      }
      
      sbAppend.append(String.format("<div class='%s'>", displayClass));
      
      for (String attr : attributes)
        {
          // Attributes with no form mapping on this entry are skipped without output.
          if (attribToFormMap.get(attr) != null)
          {
            Id fieldId = Id.generateId(Field.DATA_TYPE, attr);
            Field field = ((FieldDbLoader) FieldDbLoader.Default.getInstance()).loadById(fieldId);
            IViewableElement element =  ((IViewableElement) UIFormMarshaller.getInstance().createElement(field,value,"Metadatapicker"));
            sbAppend.append(String.format("<p><span>%s:</span>%s</p>",field.getLabel(),element.getDisplayValue()));
          }
        }
      sbAppend.append("</div>");
      newId.add(sbAppend.toString());
      
    }
    // end method processMetadataAttributes
    
    //replace metadata artifact tags with the rendered metadata attributes
    public String getMetadataAttributesContent(String strContent)
      throws BridelinException, Exception 
    {
      // Unlicensed systems get the content back unchanged, without opening a context.
      if (!LicenseManagerFactory.getInstance().isLicensed(LicenseComponent.ENTERPRISE_CONTENT_SYSTEM))
        return strContent;
      
      final Matcher targetedMatches = ArtifactUtil.METADATA_ARTIFACT_PATTERN.matcher(strContent);
      // Returns early when there is no tag. reset() rewinds the matcher so the loop starts from
      // the first tag.
      if (!targetedMatches.find()) return strContent;
      targetedMatches.reset();
      ArrayList<String> newId = new ArrayList<String>();
      Context ctx = null;
      try
      {
        ctx = BridelinContextUtil.getContext();
        while (targetedMatches.find())
        {
          processMetadataAttributes(newId,targetedMatches,ctx);
        }
      }
      finally
      {
        BridelinContextUtil.releaseContext(ctx);
      }
      
      // The second pass must use the same pattern over the same content as the first pass. Only
      // then does match i line up with newId entry i. A different pattern would change the match
      // count and break the index alignment, or make get(i) run past the end of the list.
      Pattern pattern = ArtifactUtil.METADATA_ARTIFACT_PATTERN;
      StringBuffer buf = new StringBuffer();
      Matcher matcher = pattern.matcher(strContent);
      int i = 0;
      while (matcher.find()) {
        matcher.appendReplacement(buf, Matcher.quoteReplacement(newId.get(i)));
        i++;
      }
      matcher.appendTail(buf);
      return buf.toString();
    }
    
    // used to get the file content of an embedded artifact
    private String getContentOfFileSystemEntry(FileSystemEntry entry, Context ctx)
      throws Exception
    {
      if (entry != null)
      { 
        ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
        // The security manager override is undone in finally, so the context is restored even if
        // the download throws.
        try 
        { 
          //read the contents of fileSystemFile into a OutputStream 
          BridelinContextUtil.overrideSecurityManager(ctx);
          BridelinFileSystemUtil.downloadFile(entry.getName(), bos, ctx);   
        }
        finally 
        { 
          BridelinContextUtil.restoreSecurityManager(ctx);
          bos.close(); 
        } 
        return bos.toString("UTF-8");
      }
      else
      {
        return "";
      }
    }
    
    //Try to find Bridelin file with the file path and generate the return FileSystemEntry object.
    private FileSystemEntry getFileByFilePath(String strFilePath, Context ctx)
    {
      if (StringUtil.notEmpty(strFilePath))
      {
        try 
        {
          return BridelinFileSystemUtil.findFileSystemEntryByRequest(strFilePath, ctx);
        } 
        catch (Exception xe)  //fail to find the file, might have been moved or deleted.
        { 
          String msg = "Error in finding Bridelin file with file path: " + strFilePath + ", and exception message: ";
          LogServiceFactory.getInstance().logWarning(msg + xe.getMessage());  
          return null;
        } 
      }
      return null;
    }
    
    //Try to find Bridelin file with the bridelin ID and generate the return FileSystemFile object.
    private FileSystemFile getFileSystemFile(String strEntryId, Context context)
    {
      if (StringUtil.notEmpty(strEntryId))
      {
        try 
        {
          // A non-file entry fails the cast, and that is caught here, so the method returns null.
          return (FileSystemFile)BridelinFileSystemUtil.findFileSystemEntryByRequest(strEntryId, context);
        } 
        catch (Exception xe)  //fail to find the file, might have been moved or deleted.
        { 
          String msg = "Error in finding Bridelin file with id: " + strEntryId + ", and exception message: ";
          LogServiceFactory.getInstance().logWarning(msg + xe.getMessage());  
          return null;
        } 
      }
      return null;
    }
    
    private String parseToolContentForEntryId(String strToolContent)
    {
      if (StringUtil.notEmpty(strToolContent))
      {
        final Matcher targetedMatches = TOOLS_ARTIFACT_PATTERN.matcher(strToolContent); 
        if (targetedMatches.find()) 
        {
          // Group 1 is the entry id. Returns "" when the pattern does not match.
          return targetedMatches.group(1);
        }
      }
      return "";
    }
    
    public BaseArtifact getArtifactContentForLearningObject(String strToolContent, boolean bDetailed, String parentId)
    throws BridelinException, CircularReferenceException, Exception
    {
      if (StringUtil.notEmpty(strToolContent))
      {
        String strEntryId = parseToolContentForEntryId(strToolContent);
        if (StringUtil.notEmpty(strEntryId))
        {
          Context ctx = null;
          boolean overrideCtx = false;
          try 
          {
            ctx = BridelinContextUtil.getContext();
            if (parentId != null) {
                // Builds "/<parentId>/xid-<entryId>". The read runs under
                // FileSystemGrantAllSecurityManager only when ObjectAvailableManager reports Allow
                // for that URL.
                String url = new StringBuilder().append("/")
                                                .append(parentId)
                                                .append("/")
                                                .append("xid-")
                                                .append(strEntryId).toString();
                ContentSystemResourceURL curl = new ContentSystemResourceURL(url);
                if (ObjectAvailableManager.isAvailable(curl).equals(ObjectAvailableManager.Access.Allow)) {
                    BridelinContextUtil.overrideSecurityManager(ctx, FileSystemGrantAllSecurityManager.getInstance());
                    overrideCtx = true;
                }
            }          
            return getFormattedArtifactById(strEntryId, bDetailed, ctx);
          } 
          finally 
          {
            // Restore is done only when the override happened, and always before the context is
            // released.
            if (overrideCtx) {
                BridelinContextUtil.restoreSecurityManager(ctx);
            }
            BridelinContextUtil.releaseContext(ctx);
          }
        }
      }
      return null;
    }
    
    public String getContentForLearningObject(String strToolContent, boolean bDetailed)
    throws BridelinException, CircularReferenceException, Exception
    {
       Context ctx = null;
       try 
       {
         ctx = BridelinContextUtil.getContext();
         return getContentForLearningObject(strToolContent, bDetailed, ctx);
       } 
       finally 
       {
         BridelinContextUtil.releaseContext(ctx);
       }
    }
    
    public String getContentForLearningObject(String strToolContent, boolean bDetailed, Context context)
    throws BridelinException, CircularReferenceException, Exception
    {
       // Content is returned unresolved when bDetailed is false or there is no context. Resolution
       // starts with no known ancestors.
       if (StringUtil.notEmpty(strToolContent) 
           && context != null
           && bDetailed)
       {
         return this.getResolvedFileContent(strToolContent, new HashSet(), context);
       }
       
       return strToolContent;
    }
    
    /**
     * Save artifacts for tools.
     * @param artifact Artifact to be saved
     * @return Id of the saved Artifact wrapped in an artifact token, or an empty string.
     * @throws SaveArtifactException
     * @throws CircularReferenceException
     * @throws Exception
     */
    public String saveArtifactForTools(ArtifactFile artifact)
      throws BridelinException, SaveArtifactException, CircularReferenceException, Exception
    {
      Context ctx = null;
      try 
      {
        ctx = BridelinContextUtil.getContext();
        return saveArtifactForTools(artifact, ctx);
      } 
      finally 
      {
        BridelinContextUtil.releaseContext(ctx);
      }
    } 
   
    /**
     * Save artifacts for tools.
     * Does not release the context
     * @param artifact  Artifact to be saved
     * @param context Current context
     * @return Id of the saved Artifact wrapped in an artifact token, or an empty string.
     * @throws SaveArtifactException
     * @throws CircularReferenceException
     * @throws Exception
     */
    public String saveArtifactForTools(ArtifactFile artifact, Context context)
      throws BridelinException, SaveArtifactException, CircularReferenceException, Exception
    {
      String strArtifactId = save((BaseArtifact)artifact, getCurrentLoggedInUser(), context); 
      // Example: id "E" is returned as "@X@artifact_E@X@". Returns "" when nothing was saved.
      if (StringUtil.notEmpty(strArtifactId))
      {
        //We need to wrap the entry id, so it can be captured by the post processor
        return "@X@artifact_" + strArtifactId + "@X@";
      }
      else
      {
        return "";
      }
    }
    
    /**
     * Get artifacts by artifact type and return them as a List of SimpleCSItem for list in an Advanced Picker.
     * @param strArtifactType Artifact to be checked for
     * @return List<SimpleCSItem>
     * @throws Exception
     */
   public  List<SimpleCSItem> getContentArtifactsByType(String strArtifactType)
    throws Exception
    {
    List<SimpleCSItem> result = new ArrayList<SimpleCSItem>();
    
    // An unknown type name returns an empty list without searching.
    if (StringUtil.notEmpty(strArtifactType) && ArtifactType.fromName(strArtifactType) != null)
      {
      Context context = null;
      
      try 
      {
        Properties props = new Properties();
        String attributeName = "artifact_type";
        props.setProperty(attributeName, strArtifactType);
        context = BridelinContextUtil.getContext();
        final List<FileSystemEntry> allArtifacts = CriterionSearchUtil.searchFileSystem(props, context);
        // Only entries the current user can read are listed.
        final List<FileSystemEntry> artifacts = filterForReadOnlyContent(allArtifacts, context);
        if (artifacts != null && artifacts.size() > 0)
          {
          for (int i = 0; i < artifacts.size(); i++)
            {
            FileSystemEntry fileSystemEntry = artifacts.get(i);
            BlackboardFileMetaData file = new BlackboardFileMetaData(fileSystemEntry);
            String strName = file.getEntryName();
            String strId = file.getEntryId();
            String strPath = FileSystemUtil.getParentFullName(fileSystemEntry.getName());
            String strSize = BridelinUtil.getPrintableNumberBytes(fileSystemEntry.getEntrySize());
            String strAuthors = "";
            try 
            {
              strAuthors = getPrincipalDisplayName(context.getContextUser(), fileSystemEntry.getCreatedByPrincipalID());
            }
            catch(Exception e) 
            {
              LogServiceFactory.getInstance().logWarning("Failed in loading artifact with name: " + e.getMessage());  
              // A failed author lookup aborts the whole list.
              throw e;    
            }   
            final SimpleCSItem item = new CSItem(strName, strPath, strId, strAuthors, strSize, strArtifactType, fileSystemEntry);
            result.add(item);
            }
          }
        }
        catch (Exception e)
        { 
          // Any failure rolls the context back before it is released in finally.
          BridelinContextUtil.rollbackContext(context);
          String msg = "Failed in calling FileSystemSearchUtil.searchFileSystem() for finding artifacts: " ;
          LogServiceFactory.getInstance().logWarning(msg + e.getMessage());  
          throw e;
        }
        finally 
        {
          BridelinContextUtil.releaseContext(context);
        }
      }
      return result;
    }
   
    /**
     * Get list of fileSystem entries that are 'readable' by the current user
     * @param ctx Current context
     * @param artifactEntries List of FileSystemEntry to be checked/filtered
     * @return the readable entries
     */
    private List<FileSystemEntry> filterForReadOnlyContent(List<FileSystemEntry> artifactEntries, Context ctx)
    {
      List<FileSystemEntry> filteredList = new ArrayList<FileSystemEntry>();
      
      if (artifactEntries == null || artifactEntries.size() == 0)
      {
        return filteredList;
      }
      
      for (FileSystemEntry entry : artifactEntries)
      {
        try 
        {
          final String entryPath = entry.getName();

          // Only absolute paths are checked. The request lookup applies the user's read
          // permission.
          if (StringUtil.notEmpty(entryPath) && entryPath.startsWith("/"))
          {
            //'loadFileSystemEntryByRequest' will ensure read permissions for the current authenticated user.
            if (BridelinFileSystemUtil.loadFileSystemEntryByRequest(entryPath, ctx) != null)
            {
              filteredList.add(entry);
            }
          }
        } 
        catch (Exception xe)  //fail to find the file, might have been moved or deleted.
        { 
          String msg = "A Bridelin error occurred when checking Read permission for the Reusable Object: ";
          LogServiceFactory.getInstance().logWarning(msg + entry.getName() + ". " + xe.getMessage()); 
          // An entry that errors is left out, and the rest are still checked.
          continue;
        }
      } 
      return filteredList;
    }
    
    /**
     * Get creator name
     * @param user Currently logged in user 
     * @param principalID
     * @return Created by name
     * @throws BridelinException
     */
    private String getPrincipalDisplayName(UserBase user, String principalID)   throws BridelinException
    {
      PrincipalBase principal = PrincipalManager.findPrincipalBase(principalID);
      BundleManager bundleManager= BundleManagerFactory.getInstance();
      // A missing principal takes the non-user name, the guest id takes the localized SYSTEM_USER
      // label, and everyone else gets a name translated to the user's language.
      if (null == principal)
        return BbPrincipalUtil.getPrincipalNameForNonUser(principalID);
      else if ("BB:U:guest".equals(principalID))
        return bundleManager.getBundle("cs_errors").getString("SYSTEM_USER");  
      else
        return principal.getTranslatedDisplayName(user.getLanguageCode());
    }
    
    public boolean getIsAsArtifact(FileSystemEntry entry)
    {
      Context ctx = null;
      try
      {
        ctx = BridelinContextUtil.getContext();
        final ArtifactType artifactType = getArtifactType(entry);
        // True only for a file entry with a known artifact type.
        return (artifactType != null);
      }
      finally
      {
        BridelinContextUtil.releaseContext(ctx);
      }
    }
    
    public ArtifactType getArtifactType(String bridelinId)
    {
      ArtifactType artifactType = null;
      
      if (StringUtil.notEmpty(bridelinId))
      {
        Context context = null;
        
        try 
        {
          context = BridelinContextUtil.getContext();
          FileSystemEntry entry = BridelinFileSystemUtil.findFileSystemEntryByRequest(bridelinId, context);
          if (entry instanceof FileSystemFile)
          {
            artifactType = getArtifactType(entry);
          } 
          // Nulling the context after commit keeps finally from rolling it back. Any failure
          // yields null.
          context.commitContext();
          context = null;
        }
        catch (Exception xe)  
        {
          artifactType = null; 
        }
        finally 
        {
          if (context != null) { try { context.rollbackContext(); context = null; } catch (BridelinException ignore) {artifactType = null;}}
        }
      }
      return artifactType;
    }
    
    public ArtifactType getArtifactType(FileSystemEntry entry)
    {
      ArtifactType artifactType = null;
      if (entry != null && entry instanceof FileSystemFile)
      {
          BlackboardFileMetaData file = new BlackboardFileMetaData(entry);
        try 
        {
          String strArtifactType = file.getArtifactType();
          // An empty type property yields null. Otherwise the result is whatever
          // ArtifactType.fromName gives.
          if (StringUtil.notEmpty(strArtifactType))
          {
            artifactType = ArtifactType.fromName( strArtifactType );
          }
        } 
        catch (BridelinException xe) 
        { 
          artifactType = null;
        }
      }
      return artifactType;
    }

    public void overrideCanSaveArtifact()
    {
        // Lasts for the rest of this instance's life.
        _overrideCanSaveArtifacts = true;
    }
    
    public static boolean hasEmbeddedArtifact(String strContent)
    {
      // True when either the current or the 9.0 artifact format appears.
      final Matcher targetedMatches = ArtifactUtil.ARTIFACT_PATTERN.matcher(strContent);
      if (targetedMatches.find())
      {
        return true;
      }
      
      final Matcher targetedMatchesLegacy = ArtifactUtil.ARTIFACT_90_ID_PATTERN.matcher(strContent);
      return targetedMatchesLegacy.find();

    }
    
    /**
     * Takes an artifact token and replaces the trailing '@X@' with '/pid-<parentPk1>-dt-<dataKey>-rid-<artifactId>@X@',
     * where artifactId is the part of the token after its first '_'.
     * @param text artifact token
     * @param parentId
     * @return the artifact token with the parent id inserted
     */
    public static String insertParentIdTokenToArtifact(String text, Id parentId)
    {
      // The text must end in the three-character "@X@". Example: "@X@artifact_E@X@" becomes
      // "@X@artifact_E/pid-<pk1>-dt-<datakey>-rid-E@X@".
      StringBuffer replacement = new StringBuffer(text.substring(0, text.length()-3));
      // The id is everything after the first '_'. Without a '_', indexOf gives -1 and the whole
      // stripped token is used.
      String xid = replacement.substring(replacement.indexOf("_")+1);
      
      replacement.append("/");
      replacement.append("pid-").append(IdWrapper.getPk1AsRequestString(parentId)); 
      replacement.append("-dt-");
      replacement.append(ResourceUtil.getDatakey(parentId.getDataType()));
      replacement.append("-rid-").append(xid);
      replacement.append("@X@");
      
      return replacement.toString();
    }
}

/*
 * Marks child folders of the course and organization top-level directories with a boolean orphaned
 * property when their base name matches no course, and can clear that mark again.
 * populateOrphanedByLocation walks the immediate child folders of both top-level directories in
 * pages sized by the transaction entry limit, committing after each page.
 * removeOrphanedByLocationProperty clears the flag on one folder once that folder holds nothing
 * but trash folders. Both run under a context with the security manager overridden, roll back on
 * storage server exceptions, and release the context and restore the security manager in finally.
 * getPropertyDef looks up the shared property definition and creates it through an admin context
 * the first time it is needed.
 */
package blackboard.cms.search;

import blackboard.cms.platform.contentsystem.data.PagedDirectoryList;
import blackboard.cms.platform.contentsystem.search.SearchDepth;
import blackboard.cms.platform.contentsystem.search.SortOrder;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.data.course.Course;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoaderEx;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.DuplicatePropertyDefinitionException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

import java.util.List;

public class PopulateOrphanedContentManager
{

  /**
   * Name of the property definition used as the orphaned flag.
   */
  public static final String ORPHANEDBYLOCATIONPROPERTY = "orphanedbylocation";
  /**
   * Page size used when the storage server reports a negative transaction entry limit.
   */
  public static final int FSEDefaultCount = 1000;

  protected static void populateOrphanedByLocation()
  {   
    // Each page is committed as one transaction, so the page size follows the server's
    // per-transaction entry limit.
    int batchSize = Parameters.getTransactionChangedEntryLimit();
    if(batchSize < 0)
      batchSize = FSEDefaultCount;
    
    // Courses are processed and committed before organizations; a failure in the first is logged
    // inside setOrphanedByLocationProperty and does not stop the second.
    setOrphanedByLocationProperty(BridelinData.Courses.getTLDName(), batchSize);
    setOrphanedByLocationProperty(BridelinData.Orgs.getTLDName(), batchSize);
    
  }
  
  /**
   * Clears the orphaned flag on a folder whose children are all trash folders.
   * 
   * @param path
   * @throws PersistenceException
   */
  public static void removeOrphanedByLocationProperty(String path)
  throws PersistenceException
  {
    // Declared outside the try so the catch and finally blocks can reach it.
    Context context  = null;
      try
      {
        context = BridelinContextUtil.getContext();
        BridelinContextUtil.overrideSecurityManager(context);           
        FileSystemEntry entry = FileSystem.findEntry(BridelinData.getVirtualServer(), path, false, context);
        PropertyDefinition lpropDef =  getPropertyDef(context, ORPHANEDBYLOCATIONPROPERTY);

        // Only non-trash folders are considered; a file or a trash folder is left untouched.
        if(entry instanceof FileSystemDirectory && !StringUtil.isEqual("trash", entry.getFileContentType()))
        {        
          BooleanProperty lprop = (BooleanProperty)entry.getProperty(lpropDef, false, context);
          // The flag is deleted only when it is present and true and every child is a trash
          // folder.
          if(lprop != null && Boolean.TRUE.equals(lprop.getBooleanValue()) && evaluateFolderChildren((FileSystemDirectory)entry))
            entry.deleteProperty(lprop, false, context);
        }
      } 
      catch (Exception e)
      {
        // Only storage server exceptions roll the context back, and the error is then rethrown to
        // the caller as a PersistenceException.
        if(e instanceof BridelinException)
          BridelinContextUtil.rollbackContext(context);
        
        LogServiceFactory.getInstance().logError("PopulateOrphanedContentManager unSetOrphanedByLocationProperty failure", e); 
        throw new PersistenceException("PopulateOrphanedContentManager unSetOrphanedByLocationProperty failure", e);
      } 
      finally
      {
        BridelinContextUtil.releaseContext(context);
        BridelinContextUtil.restoreSecurityManager(context);        
      }
  }
    
  /**
   * Returns false at the first file or non-trash folder among the children and true otherwise, so
   * an empty folder returns true.
   */
  private static boolean evaluateFolderChildren(FileSystemDirectory fsd)
  throws Exception
  {
    
    FileSystemEntry[] entries = fsd.getReadableDirectoryContents(false, false);
    
    for(FileSystemEntry entry : entries)
    {
      if(entry instanceof FileSystemFile)
      {
        return false;
      }
      else if(!StringUtil.isEqual("trash", entry.getFileContentType()))
      {
        return false;
      }
    }
    
    return true;
  }
  
  
  private static void setOrphanedByLocationProperty(String folderPath, int batchSize)
  {
    Context context  = null;
    try
    {
      context = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(context);
      
      VirtualServer vServer =BridelinData.getVirtualServer();     
      
      // When the top-level path is not a directory nothing is flagged, but the finally block still
      // releases the context.
      FileSystemEntry tld = FileSystem.findEntry(vServer, folderPath, false, context);
      
      if(tld instanceof FileSystemDirectory)
      {
        PropertyDefinition orphanedPropDef = getPropertyDef(context, ORPHANEDBYLOCATIONPROPERTY);
        
        int start = 0;
        // Lists only immediate child collections sorted by full path ascending, so consecutive
        // index ranges walk the children in a fixed order.
        PagedDirectoryList pagedList = new PagedDirectoryList((FileSystemDirectory)tld, 
            PagedDirectoryList.SortColumn.FullPath.toString(), SortOrder.ASCENDING, SearchDepth.IMMEDIATE_CHILDREN,
            PagedDirectoryList.ResourceType.Collection);
        
        // Index ranges are inclusive: with batchSize 1000 the first page covers 0 to 999 and the
        // next covers 1000 to 1999.
        PagedDirectoryList.PagedResults results = pagedList.getPagedChildren(start, start + batchSize -1, null, context);
        
        List<FileSystemEntry> entries = results.getResultEntries();
        boolean hasMoreResultsToProcess = true;
        
        while(CollectionUtils.notEmpty(entries) && hasMoreResultsToProcess)
        {
          
          for(FileSystemEntry entry : entries)
          { 
            
            // The listing is already limited to collections, but the type is checked again here
            // and trash folders are skipped.
            if(entry instanceof FileSystemDirectory && !StringUtil.isEqual("trash", entry.getFileContentType()))
            {                           
              String basename =  FileSystemUtil.getBaseName(entry.getName());
              BooleanProperty lprop = (BooleanProperty)entry.getProperty(orphanedPropDef, false, context);

              Course theCourse = null;
              try
              {
                // The folder base name is treated as a course id and looked up regardless of row
                // status, so a course in any row status counts as existing.
                theCourse = ((CourseDbLoaderEx)CourseDbLoaderEx.Default.getInstance()).loadByCourseIdIgnoreRowStatus(basename);
              }
              catch(KeyNotFoundException knfe)
              {
                // absence of course results in theCourse being null
              }
              
              // A folder is flagged only when no course matches and it is not already flagged
              // true. An existing false property is flipped, otherwise a new true property is
              // added. Folders that do have a course are left as they are, so a true flag already
              // on them is not cleared here.
              if((lprop == null || Boolean.FALSE.equals(lprop.getBooleanValue())) && theCourse == null)
              {
                if (lprop != null)
                {
                  lprop.setBooleanValue(true, false, context);
                }
                else
                {
                  entry.addBooleanProperty(orphanedPropDef, Boolean.TRUE, false, context);
                }
              }

            }
          }
          
          // Each page is committed before the next is fetched, so earlier pages stay committed if
          // a later page fails.
          context.commitContext();
          // Stops when a short page comes back and the server reports no more results, or when a
          // page is empty; otherwise start advances by batchSize. For 2500 children and batchSize
          // 1000 the pages hold 1000, 1000 and 500, and the loop ends after the third.
          if(entries.size() < batchSize && !results.doMoreResultsExist())       
            hasMoreResultsToProcess = false;
          else
          {
            start += batchSize;
            results = pagedList.getPagedChildren(start, start + batchSize -1, null, context);
            entries = results.getResultEntries();
          }
        }      
      }
    } 
    catch (Exception e)
    {
      // Errors are logged and not rethrown, so populateOrphanedByLocation continues with the next
      // top-level folder.
      if(e instanceof BridelinException)
        BridelinContextUtil.rollbackContext(context);
      LogServiceFactory.getInstance().logError("PopulateOrphanedContentManager failure", e);
    } 
    finally
    {
      BridelinContextUtil.releaseContext(context);
      BridelinContextUtil.restoreSecurityManager(context);
    }
  }

  private static PropertyDefinition getPropertyDef(Context context, String property)
  throws BridelinException
  {
    // Looks in the blackboard.com namespace with the caller's context first, and creates the
    // definition only when that lookup finds nothing.
    PropertyDefinition propDef = PropertyDefinitionManager.findPropertyDefinition("blackboard.com", property, context);
    if (propDef == null)
    {
      Context adminCtx = null;
      try
      {
        try
        {
          adminCtx = AdminUtil.getContextForAdmin("getPropertyDef()");
        
          propDef = PropertyDefinitionManager.createPropertyDefinition("blackboard.com", property, 7, false, true,
            true, false, true, false, property, adminCtx);
          adminCtx.commitContext();
          // Clearing adminCtx after the commit keeps the finally block from rolling back a
          // committed context; if creation fails before the commit, finally rolls it back.
          adminCtx = null;
        }
        finally
        {
          if (adminCtx != null)
            adminCtx.rollbackContext();
        }
      }
      catch (DuplicatePropertyDefinitionException dfe)
      {
        // This error indicates that the property was already there.  We can safely ignore it.
        propDef = PropertyDefinitionManager.findPropertyDefinition("blackboard.com", property, context);
      }
    }
    return propDef;
  }
  
}

/*
 * Removes one alignment, identified by a sog id, from the immediate children of a folder as a
 * queued background task. createTask serializes the folder location and sog id into the task
 * arguments; execute reads them back, resolves the folder's file system entry and its alignment
 * scope, then pages through the children with PagedDirectoryList, removing the alignment from each
 * and committing after every batch. When the scope is files-in-folder, child folders are skipped.
 * Any exception ends the task as COMPLETE_ERRORS and turns email on.
 */
package blackboard.cms.platform.contentsystem.data;

import blackboard.cms.platform.contentsystem.search.SearchDepth;
import blackboard.cms.platform.contentsystem.search.SortOrder;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BlackboardFileMetaData;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.contentsystem.service.AlignmentManagerWrapper;
import blackboard.platform.contentsystem.service.ContentAlignmentServiceFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.ObjectSerializer;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.Parameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queued operation responsible for removing alignments from the immediate children of this folder -- not including itself.
 * Note that if the alignment scope is set to 'files in this folder only', the children folders should be left alone.
 * 
 *
 */
public class RemoveAlignmentRecursiveQueuedOperation extends BaseQueuedOperation
{

  private static final String TYPE_CODE = "removeAlignmentRecursiveQueuedOperation";
  private static final String DISPLAY_NAME = "Remove Alignment Recursive Queued Operation";

  /**
   * Argument map keys; createTask writes them and execute reads them back, so both sides must use
   * the same constants.
   */
  private static final String RESOURCE_FOLDER_ARG = "resource.folder.arg";
  private static final String SOG_ID_ARG = "sog.id.arg";

  /**
   * Set only in execute's failure path and reported through isEmailEnabled, so a failed run sends
   * email and a successful one does not.
   */
  private boolean _isEmailEnabled = false;

  public RemoveAlignmentRecursiveQueuedOperation()
  {
  }

  public String execute()
  {
    BbResourceBundle csBundle = BundleManagerFactory.getInstance().getBundle("cs_content");
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      // The override is undone by the release and restore calls in finally, which run even when an
      // exception is thrown.
      BridelinContextUtil.overrideSecurityManager(ctx);
      int startPos = 0;
      
      // The map is the one built and serialized by createTask.
      Map<String, ?> argMap = (Map<String, ?>)ObjectSerializer.deSerializeObject(_task.getArguments());
      String location = (String)argMap.get(RESOURCE_FOLDER_ARG); // this is the local path of the resource.
      String sogId = (String)argMap.get(SOG_ID_ARG);
      ResourceFolder folder = (ResourceFolder)ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getDocument(location);
      FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(folder.getLocation(), ctx);
      BlackboardFileMetaData bfmd = new BlackboardFileMetaData(fse);
      BlackboardFileMetaData.AlignmentScope scope = bfmd.getAlignOption(); 
      
      // A negative limit means the transaction has no limit, so batches fall back to 1000 entries;
      // with 1000, the first range is 0 to 999 and the next is 1000 to 1999.
      int batchSize = Parameters.getTransactionChangedEntryLimit();
      if(batchSize < 0)
      {
        // no limit, set a reasonable batch size
        batchSize = 1000;
      }
      
      // A null sort column makes the list sort by resource type and then name, and the
      // immediate-children depth keeps grandchildren out of the results.
      PagedDirectoryList pagedDirList = new PagedDirectoryList((FileSystemDirectory)fse, null,
          SortOrder.ASCENDING, SearchDepth.IMMEDIATE_CHILDREN);
      PagedDirectoryList.PagedResults results = pagedDirList.getPagedChildren(startPos, startPos
          + batchSize - 1, null, ctx);
    
      List<FileSystemEntry> children = results.getResultEntries();
      boolean hasMoreResultsToProcess = true;
      
      // The loop stops on an empty page or once the last page has been detected below.
      while(!children.isEmpty() && hasMoreResultsToProcess)
      {
        // Remove the alignment from each child.
        for (FileSystemEntry childFse : children)
        {
          Resource childRes;
          if(childFse instanceof FileSystemFile)
          {
            childRes = new ContentSystemFile(childFse);
          }
          else 
          {
            // child is a folder
            if(scope.equals(BlackboardFileMetaData.AlignmentScope.FILES_IN_FOLDER))
            {
              // Skipped folders still take a slot in the page, because the offset always advances
              // by a full batch.
              continue; // scope is only files, so we should skip this guy!
            }
            childRes = new ContentSystemFolder(childFse);
          }
          AlignmentManagerWrapper mgr = ContentAlignmentServiceFactory.getInstance().getAlignmentManagerWrapper();
          mgr.removeAlignment(childRes.getId(), sogId);
        }
        // Committing once per batch keeps each transaction within the changed-entry limit that
        // sized the batch.
        ctx.commitContext();
        
        // A short page with no more rows is the last one; for example, 420 children with a batch
        // of 1000 stop here. A full page of exactly 1000 fetches the next range instead, which
        // comes back empty and ends the loop.
        if(children.size() < batchSize && !results.doMoreResultsExist())
        {
          hasMoreResultsToProcess = false;
        }
        else
        {
          startPos += batchSize;
          results = pagedDirList.getPagedChildren(startPos, startPos + batchSize - 1, null, ctx); 
          children = results.getResultEntries();
        }
      }
      // If successful, task returns COMPLETE. No errors
      setStatus(QueueTask.Status.COMPLETE);
      
      return csBundle.getString("queued.operation.remove.alignment.success"); 
    }
    catch(Exception e) 
    {
      String message = csBundle.getString("queued.operation.remove.alignment.problem");
      LogServiceFactory.getInstance().logError(message, e);
      // The task still finishes, but its status records that errors occurred.
      setStatus(QueueTask.Status.COMPLETE_ERRORS); // The queued operation completed, but encountered errors.
      _isEmailEnabled = true;
      return message;
    }
    finally 
    { 
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx); 
    }
  }

  public static QueueTask createTask(ResourceFolder rFolder, String sogId) throws PersistenceException
  {
    QueueTask task = new QueueTask();
    task.setType(TYPE_CODE);
    // The current user from the context becomes the task's initiator.
    task.setInitiatorUserId(ContextManagerFactory.getInstance().getContext().getUserId());
    task.setTitle(DISPLAY_NAME);

    Map<String, Object> argMap = new HashMap<String, Object>();
    String location = rFolder.getLocation();
    argMap.put(RESOURCE_FOLDER_ARG, location);
    argMap.put(SOG_ID_ARG, sogId);
    task.setArguments(ObjectSerializer.serializeObject(argMap));

    return task;
  }

  public String getTypeCode()
  {
    return TYPE_CODE;
  }

  public String getDisplayName()
  {
    return DISPLAY_NAME;
  }

  public String getStatusSummary(String strLocale)
  {
    BbResourceBundle csBundle = BundleManagerFactory.getInstance().getBundle("cs_content");
    return csBundle.getString("queued.operation.remove.alignment.subject");
  }

  public boolean isEmailEnabled()
  {
    return _isEmailEnabled;
  }

}

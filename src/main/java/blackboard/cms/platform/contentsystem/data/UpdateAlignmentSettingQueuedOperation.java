package blackboard.cms.platform.contentsystem.data;

import blackboard.cms.platform.contentsystem.search.SearchDepth;
import blackboard.cms.platform.contentsystem.search.SortOrder;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BlackboardFileMetaData;
import blackboard.persist.PersistenceException;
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
import com.bridelin.storageServer.api.Parameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queued operation that copies a folder's alignment scope to every descendant folder at any depth.
 * Files are not changed.
 */
public class UpdateAlignmentSettingQueuedOperation extends BaseQueuedOperation
{

  private static final String TYPE_CODE = "updateAlignmentSettingQueuedOperation";
  private static final String DISPLAY_NAME = "Update Alignment Setting Queued Operation";

  private static final String RESOURCE_FOLDER_ARG = "resource.folder.arg";

  private boolean _isEmailEnabled = false;

  public UpdateAlignmentSettingQueuedOperation()
  {
  }

  public String execute()
  {
    BbResourceBundle csBundle = BundleManagerFactory.getInstance().getBundle("cs_content");
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      BridelinContextUtil.overrideSecurityManager(ctx);
      
      // The queued operation data only contains the local location of the resource
      Map<String, ?> argMap = (Map<String, ?>)ObjectSerializer.deSerializeObject(_task.getArguments());
      // The location is the storage path from fsd.getName(), not a ResourceFolder location. It is
      // resolved straight to the directory.
      String location = (String)argMap.get(RESOURCE_FOLDER_ARG); // this is the local path of the folder with the updated alignment setting
      FileSystemDirectory fsd = (FileSystemDirectory)BridelinFileSystemUtil.findFileSystemEntryByRequest(location, ctx);
      BlackboardFileMetaData bfmd = new BlackboardFileMetaData(fsd);
      
      // Update all descendant folders with this new alignment setting
      BlackboardFileMetaData.AlignmentScope scope = bfmd.getAlignOption(); 

      // Batching works as in RemoveAlignmentRecursiveQueuedOperation. A negative transaction limit
      // means no limit, and 1000 is used instead.
      int startPos = 0;
      int batchSize = Parameters.getTransactionChangedEntryLimit();
      if(batchSize < 0)
      {
        // no limit, set a reasonable batch size
        batchSize = 1000;
      }
      // INFINITY depth pages through the whole subtree in name order.
      PagedDirectoryList pagedDirList = new PagedDirectoryList(fsd, null,
          SortOrder.ASCENDING, SearchDepth.INFINITY);
      PagedDirectoryList.PagedResults results = pagedDirList.getPagedChildren(startPos, startPos
          + batchSize - 1, null, ctx);
    
      List<FileSystemEntry> children = results.getResultEntries();
      boolean hasMoreResultsToProcess = true;
      
      while(!children.isEmpty() && hasMoreResultsToProcess)
      {
        // First, set the align option.
        for (FileSystemEntry childFse : children)
        {
          // Only directories receive the scope. Files still count toward the page size.
          if(childFse instanceof FileSystemDirectory)
          {
            BlackboardFileMetaData childBfmd = new BlackboardFileMetaData(childFse);
            childBfmd.setAlignOption(scope);
          }
        }
        // Committing per page keeps each transaction within the batch size.
        ctx.commitContext();
        
        // A full page, or one flagged as having more rows, fetches the next range. An empty or
        // short final page ends the loop.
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
      
      return csBundle.getString("queued.operation.update.alignment.success"); 
    }
    catch(Exception e) 
    {
      String message = csBundle.getString("queued.operation.update.alignment.problem");
      LogServiceFactory.getInstance().logError(message, e);
      setStatus(QueueTask.Status.COMPLETE_ERRORS); // The queued operation completed, but encountered errors.
      // Directories updated in earlier committed pages keep the new scope.
      _isEmailEnabled = true;
      return message;
    }
    finally 
    { 
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx); 
    }
  }

  public static QueueTask createTask(FileSystemDirectory fsd) throws PersistenceException
  {
    QueueTask task = new QueueTask();
    task.setType(TYPE_CODE);
    task.setInitiatorUserId(ContextManagerFactory.getInstance().getContext().getUserId());
    task.setTitle(DISPLAY_NAME);

    Map<String, Object> argMap = new HashMap<String, Object>();
    String location = fsd.getName();
    // RESOURCE_FOLDER_ARG holds the directory's storage path, which execute resolves with
    // findFileSystemEntryByRequest.
    argMap.put(RESOURCE_FOLDER_ARG, location); // pass the path of the file system directory (not the ResourceFolder!)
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
    return csBundle.getString("queued.operation.update.alignment.subject");
  }

  public boolean isEmailEnabled()
  {
    return _isEmailEnabled;
  }

}

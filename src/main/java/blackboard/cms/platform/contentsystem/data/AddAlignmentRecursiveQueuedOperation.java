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
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.ObjectSerializer;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.Parameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * This is the queued operation to add an alignment to a given resource object.
 *
 */
public class AddAlignmentRecursiveQueuedOperation extends BaseQueuedOperation {
  /**
   * Type code that the queue matches to this operation. createTask stamps it on the task and
   * getTypeCode returns it, so both must stay the same string.
   */
  private static final String TYPE_CODE = "addAlignmentRecursiveQueuedOperation";

  private static final String DISPLAY_NAME = "Add Alignment Recursive Queued Operation";

  /**
   * The argument keys are shared by createTask, which writes the map, and execute, which reads it
   * back. Renaming a key breaks tasks that are already queued.
   */
  private static final String RESOURCE_FOLDER_ARG = "resource.folder.arg";

  private static final String SOG_IDS_ARG = "sog.ids.arg";

  private static final String ALIGN_UPDATE_ARG = "align.update.arg";

  /**
   * Set only in the failure branch of execute, so mail goes out only when the operation fails.
   */
  private boolean _isEmailEnabled = false;

  /**
   * Execute the queued operation. This class does the actual add alignment work.
   *
   * @return The success or failure message.
   */
  public String execute() {
    BbResourceBundle csBundle = BundleManagerFactory.getInstance().getBundle("cs_content");

    Context ctx = null;
    try {
      ctx = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(ctx);

      Map<String, ?> argMap = (Map<String, ?>) ObjectSerializer.deSerializeObject(_task.getArguments());
      String location = (String) argMap.get(RESOURCE_FOLDER_ARG);
      List<String> sogIds = (List<String>) argMap.get(SOG_IDS_ARG);
      // Unboxing a missing flag throws NullPointerException. The catch below turns that into
      // COMPLETE_ERRORS.
      boolean update = (Boolean) argMap.get(ALIGN_UPDATE_ARG);

      ResourceFolder folder = (ResourceFolder) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx()
          .getDocument(location);


      // Negative limits fall back to 1000. Each page spans start to start + batchSize - 1
      // inclusive, so with 1000 the pages are 0-999, 1000-1999 and so on.
      int batchSize = Parameters.getTransactionChangedEntryLimit();
      if (batchSize < 0) batchSize = 1000;


      // Not an update: clear the existing alignments first
      if (!update) {
        // Runs in its own context and commits page by page before any alignment is added. Its
        // clearing stays committed even if the add step below fails.
        deleteAlignmentProps(folder.getLocation(), batchSize);
      }

      // Get file meta data
      FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(folder.getLocation(), ctx);
      BlackboardFileMetaData bfmd = new BlackboardFileMetaData(fse);
      // The folder's own scope decides whether child directories are aligned. FILES_IN_FOLDER
      // limits the work to files.
      BlackboardFileMetaData.AlignmentScope scope = bfmd.getAlignOption();

      // Get children
      int start = 0;
      // IMMEDIATE_CHILDREN: only direct children receive the ids. Entries inside child folders are
      // not visited here, and the folder itself is not aligned.
      PagedDirectoryList pagedDirList = new PagedDirectoryList((FileSystemDirectory) fse, null,
        SortOrder.ASCENDING, SearchDepth.IMMEDIATE_CHILDREN);
      PagedDirectoryList.PagedResults results = pagedDirList.getPagedChildren(start,
        (start + batchSize - 1), null, ctx);
      List<FileSystemEntry> children = results.getResultEntries();

      boolean hasMoreResultsToProcess = true;
      // An empty first page ends the work at once, and the task still reports success.
      while (!children.isEmpty() && hasMoreResultsToProcess) {
        for (FileSystemEntry childFse : children) {
          Resource childRes;
          if (childFse instanceof FileSystemFile)
            childRes = new ContentSystemFile(childFse);
          else {
            // FileSystemDirectory if scope = files_in_folder, then skip directory
            if (scope.equals(BlackboardFileMetaData.AlignmentScope.FILES_IN_FOLDER)) continue;

            childRes = new ContentSystemFolder(childFse);
          }
          AlignmentManagerWrapper mgr = ContentAlignmentServiceFactory.getInstance().getAlignmentManagerWrapper();
          // Every id is added to every child, so the cost grows with children times ids.
          for (String sog : sogIds) {
            mgr.addAlignment(childRes.getId(), sog);
          }
        }
        // One commit per page keeps each transaction within batchSize entries. If a later page
        // fails, the earlier pages stay aligned.
        ctx.commitContext();

        // A short page with no further results is the last one. A page of exactly batchSize
        // triggers one more fetch, which comes back empty and ends the loop.
        if (children.size() < batchSize && !results.doMoreResultsExist())
          hasMoreResultsToProcess = false;
        else {
          start += batchSize;
          results = pagedDirList.getPagedChildren(start, (start + batchSize - 1), null, ctx);
          children = results.getResultEntries();
        }
      }

      // set success status as transaction succeeded
      setStatus(QueueTask.Status.COMPLETE);
      return csBundle.getString("queued.operation.add.alignment.success");
    } catch (Exception e) {
      String message = csBundle.getString("queued.operation.add.alignment.problem");
      LogServiceFactory.getInstance().logError(message, e);
      setStatus(QueueTask.Status.COMPLETE_ERRORS);
      // Set together with COMPLETE_ERRORS so that only failed runs send mail.
      _isEmailEnabled = true;

      return message;
    } finally {
      // Runs even when getContext threw, in which case ctx is still null here.
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }

  /**
   * Create an add alignment queued task. There are three arguments for this task
   * when creating the queued task:
   * <ol>
   * <li>rFolder (ResourceFolder) - The resource folder that we want to set alignment on.</li>
   * <li>sogIds (List<String>) - The ids of the standards, objectives or goals to align to.</li>
   * <li>update (boolean) - Whether existing alignments are kept.</li>
   * </ol>
   *
   * @param rFolder The resource folder that we want to set alignment on.
   * @param sogIds The ids of the standards, objectives or goals to align to.
   * @param update Whether existing alignments are kept.
   * @return The models queued task that will be used to create a queued task object.
   * @throws PersistenceException should it be encountered.
   */
  public static QueueTask createTask(ResourceFolder rFolder, List<String> sogIds, boolean update)
      throws PersistenceException {
    // set transaction attributes
    Map<String, Object> argMap = new HashMap<String, Object>();

    // Only the location is stored. execute looks the folder up again when the task runs.
    argMap.put(RESOURCE_FOLDER_ARG, rFolder.getLocation());
    argMap.put(SOG_IDS_ARG, sogIds);
    argMap.put(ALIGN_UPDATE_ARG, update);

    QueueTask task = new QueueTask();
    task.setArguments(ObjectSerializer.serializeObject(argMap));
    task.setTitle(DISPLAY_NAME);
    task.setType(TYPE_CODE);
    // The initiator is the user of the context that creates the task, not the one that later runs
    // it.
    task.setInitiatorUserId(ContextManagerFactory.getInstance().getContext().getUserId());

    return task;
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.queue.BaseQueuedOperation#getTypeCode()
   */
  public String getTypeCode() {
    return TYPE_CODE;
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.queue.QueuedOperation#getDisplayName()
   */
  public String getDisplayName() {
    return DISPLAY_NAME;
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.queue.BaseQueuedOperation#getStatusSummary(java.lang.String)
   */
  public String getStatusSummary(String strLocale) {
    BbResourceBundle csBundle = BundleManagerFactory.getInstance().getBundle("cs_content");

    return csBundle.getString("queued.operation.add.alignment.subject");
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.queue.BaseQueuedOperation#isEmailEnabled()
   */
  public boolean isEmailEnabled() {
    return _isEmailEnabled;
  }

  /**
   * Deletes the alignments of the children of the given folder, descending into
   * child folders that are aligned recursively.
   *
   * @param folderPath
   * @param batchSize
   * @throws PersistenceException
   */
  private static void deleteAlignmentProps(String folderPath, int batchSize) throws FileSystemException,
      BridelinException, PersistenceException {
    // Opens its own context, separate from the caller's. Each recursion level holds one context
    // until its children are done.
    Context ctx = null;
    try {
      ctx = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(ctx);

      FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(folderPath, ctx);
      // A path that is not a directory returns without changing anything.
      if (!(fse instanceof FileSystemDirectory)) return;

      BlackboardFileMetaData bfmd = new BlackboardFileMetaData(fse);
      BlackboardFileMetaData.AlignmentScope scope = bfmd.getAlignOption();

      // Get children
      int start = 0;
      PagedDirectoryList pagedDirList = new PagedDirectoryList((FileSystemDirectory) fse, null,
        SortOrder.ASCENDING, SearchDepth.IMMEDIATE_CHILDREN);

      PagedDirectoryList.PagedResults results = pagedDirList.getPagedChildren(start,
        (start + batchSize - 1), null, ctx);
      List<FileSystemEntry> children = results.getResultEntries();

      boolean hasMoreResultsToProcess = true;
      ArrayList<String> childFoldersToProcess = new ArrayList<String>();
      while (!children.isEmpty() && hasMoreResultsToProcess) {
        for (FileSystemEntry childFse : children) {
          Resource childRes;
          if (childFse instanceof FileSystemFile)
            childRes = new ContentSystemFile(childFse);
          else {
            // FileSystemDirectory if scope = files_in_folder, then skip directory
            if (scope.equals(BlackboardFileMetaData.AlignmentScope.FILES_IN_FOLDER)) continue;

            childRes = new ContentSystemFolder(childFse);
          }
          AlignmentManagerWrapper mgr = ContentAlignmentServiceFactory.getInstance().getAlignmentManagerWrapper();
          // Both the stored property and the alignment manager's record are removed, so the two
          // stay consistent.
          AlignmentHelper.deleteAlignmentProperty(childRes, ctx);
          mgr.removeAlignmentByItemId(childRes.getId().toExternalString());

          // Descent is decided by each child folder's own scope. Under a FILES_IN_FOLDER parent,
          // directories are skipped before this point and are never descended into.
          BlackboardFileMetaData childBfmd = new BlackboardFileMetaData(childFse);
          if (childFse instanceof FileSystemDirectory
              && childBfmd.getAlignOption().equals(BlackboardFileMetaData.AlignmentScope.RECURSIVELY))
            childFoldersToProcess.add(childFse.getName());
        }
        ctx.commitContext();

        if (children.size() < batchSize && !results.doMoreResultsExist())
          hasMoreResultsToProcess = false;
        else {
          start += batchSize;
          results = pagedDirList.getPagedChildren(start, (start + batchSize - 1), null, ctx);
          children = results.getResultEntries();
        }
      }

      // Child folders are processed only after this folder's pages are committed. They are passed
      // by entry name and looked up again.
      for (String childFolder : childFoldersToProcess) {
        deleteAlignmentProps(childFolder, batchSize);
      }
    } finally {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }
}

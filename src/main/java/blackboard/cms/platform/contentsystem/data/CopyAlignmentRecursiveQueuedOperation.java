/*
 * A queued operation that copies alignments from every descendant of a source folder onto the
 * entry at the matching path under a target folder. createTask stores the two folder locations as
 * serialized task arguments, and execute reads them back. execute walks all descendants in name
 * order, page by page. For each descendant that has a counterpart under the target, it removes the
 * target's alignments and copies the source's, then commits after each page. The outcome sets the
 * task status, and a failure also enables email.
 */
package blackboard.cms.platform.contentsystem.data;

import blackboard.cms.platform.contentsystem.search.SearchDepth;
import blackboard.cms.platform.contentsystem.search.SortOrder;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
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
import com.bridelin.storageServer.api.Parameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CopyAlignmentRecursiveQueuedOperation extends BaseQueuedOperation
{
  private static final String TYPE_CODE = "copyAlignmentRecursiveQueuedOperation";
  private static final String DISPLAY_NAME = "Copy Alignment Recursive Queued Operation";
  private static final String SRC_RESOURCE_FOLDER_ARG = "src.resource.folder.arg";
  private static final String TARGET_RESOURCE_FOLDER_ARG = "target.resource.folder.arg";
  /**
   * Becomes true only in the failure path of execute.
   */
  private boolean _isEmailEnabled = false;

  @Override
  public String execute()
  {
    BbResourceBundle csBundle = BundleManagerFactory.getInstance().getBundle("cs_content");

    Context ctx = BridelinContextUtil.getContext();
    try
    {
      BridelinContextUtil.overrideSecurityManager(ctx);

      int startPos = 0;
      // The argument map is the one createTask serialized, so the keys must match the constants
      // above.
      Map<String, ?> argMap = (Map<String, ?>) ObjectSerializer.deSerializeObject(_task.getArguments());

      String srcLocation = (String) argMap.get(SRC_RESOURCE_FOLDER_ARG);
      String targetLocation = (String) argMap.get(TARGET_RESOURCE_FOLDER_ARG);

      DocumentManagerEx docMgr = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      ResourceFolder srcFolder = (ResourceFolder) docMgr.getDocument(srcLocation);
      FileSystemEntry srcFse = BridelinFileSystemUtil.findFileSystemEntryByRequest(srcFolder.getLocation(), ctx);

      // INFINITY depth pages through every descendant, not only the direct children.
      PagedDirectoryList pagedDirList = new PagedDirectoryList((FileSystemDirectory) srcFse,
          PagedDirectoryList.SortColumn.Name.toString(), SortOrder.ASCENDING, SearchDepth.INFINITY);

      AlignmentManagerWrapper aMgr = ContentAlignmentServiceFactory.getInstance().getAlignmentManagerWrapper();

      // A negative limit falls back to pages of 1000 entries.
      int batchSize = Parameters.getTransactionChangedEntryLimit();
      if (batchSize < 0)
      {
        batchSize = 1000;
      }
      // The end position is inclusive: with a batch size of 1000, the first page covers positions
      // 0 through 999.
      PagedDirectoryList.PagedResults results = pagedDirList.getPagedChildren(startPos, startPos + batchSize - 1, null, ctx);
      List<FileSystemEntry> children = results.getResultEntries();
      boolean hasMoreResultsToProcess = true;

      while (!children.isEmpty() && hasMoreResultsToProcess)
      {
        for (FileSystemEntry childFse : children)
        {
          // The location text is quoted so regex characters are taken literally. For example, with
          // source "/a" and target "/b", a child "/a/x/f" maps to "/b/x/f".
          String targetPath = childFse.getName().replaceFirst(Pattern.quote(srcLocation), Matcher.quoteReplacement(targetLocation));
          Resource targetRes = docMgr.getDocument(targetPath);
          // Descendants with no counterpart under the target are skipped.
          if (targetRes != null)
          {
            Resource srcRes = docMgr.getDocument(childFse.getName());
            aMgr.removeAlignmentByItemId(targetRes.getId().toExternalString());
            aMgr.copyAlignments(srcRes.getId(), targetRes.getId());
          }
        }
        // Each page is committed before the next one is fetched, so a later failure does not undo
        // earlier pages.
        ctx.commitContext();
        // Stops only when a page comes back short and no more results exist. A full page, or a
        // "more results" flag, fetches the next page. An empty page also ends the loop.
        if (children.size() < batchSize && !results.doMoreResultsExist())
        {
          hasMoreResultsToProcess = false;
        } else
        {
          startPos += batchSize;
          results = pagedDirList.getPagedChildren(startPos, startPos + batchSize - 1, null, ctx);
          children = results.getResultEntries();
        }
      }
      setStatus(QueueTask.Status.COMPLETE);
      return csBundle.getString("queued.operation.copy.alignment.success");
    } catch (Exception e)
    {
      String message = csBundle.getString("queued.operation.copy.alignment.problem");
      LogServiceFactory.getInstance().logError(message, e);
      setStatus(QueueTask.Status.COMPLETE_ERRORS);
      _isEmailEnabled = true;
      return message;
    } finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }

  /**
   * Records the current context user as the initiator. Only the two folder locations go into the
   * arguments.
   */
  public static QueueTask createTask(ResourceFolder srcFolder, ResourceFolder targetFolder)
  throws PersistenceException
  {
    QueueTask task = new QueueTask();
    task.setType(TYPE_CODE);
    task.setInitiatorUserId(ContextManagerFactory.getInstance().getContext().getUserId());
    task.setTitle(DISPLAY_NAME);
    Map<String, Object> argMap = new HashMap<String, Object>();
    argMap.put(SRC_RESOURCE_FOLDER_ARG, srcFolder.getLocation()); //source folder
    argMap.put(TARGET_RESOURCE_FOLDER_ARG, targetFolder.getLocation()); //target folder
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

  /**
   * The summary is a fixed bundle string.
   */
  public String getStatusSummary(String strLocale)
  {
    BbResourceBundle csBundle = BundleManagerFactory.getInstance().getBundle("cs_content");
    return csBundle.getString("queued.operation.copy.alignment.subject");
  }

  public boolean isEmailEnabled()
  {
    return _isEmailEnabled;
  }
}

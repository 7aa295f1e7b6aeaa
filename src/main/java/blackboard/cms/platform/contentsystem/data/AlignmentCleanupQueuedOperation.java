/*
 * Queued operation that resets the alignment property of one content-system resource. createTask
 * stores the resource's location and the id list in a serialized argument map, and execute later
 * reads them back, deletes the resource's existing alignment property and writes the ids through
 * AlignmentHelper.updateAlignProperties. If anything fails, the error is logged, the task is
 * marked COMPLETE_ERRORS and email notification is turned on. In every case the storage context is
 * released and the security manager restored in finally.
 */
package blackboard.cms.platform.contentsystem.data;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.ObjectSerializer;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlignmentCleanupQueuedOperation extends BaseQueuedOperation {

  /**
   * Returned by getTypeCode and stamped on each task by createTask, so a queued task and the
   * operation that runs it share this code.
   */
  private static final String TYPE_CODE = "alignmentCleanupQueuedOperation";
  /**
   * The two argument keys are written by createTask and read by execute; changing either one on
   * only one side makes execute read null.
   */
  private static final String RESOURCE_FOLDER_ARG = "resource.folder.arg";
  private static final String SOG_IDS_ARG = "sog.ids.arg";

  /**
   * Set to true only in execute's failure path, so isEmailEnabled reports true only after a failed
   * run.
   */
  private boolean _isEmailEnabled = false;

  /**
   * Executes the alignment cleanup operation.
   *
   * @return result - a string describing the result of the operation.
   */
  public String execute() {
    BbResourceBundle csBundle = BundleManagerFactory.getInstance().getBundle("cs_content");

    // The context is acquired before the try, so the finally block releases and restores it even
    // if overriding the security manager fails.
    Context ctx = BridelinContextUtil.getContext();
    try {
      BridelinContextUtil.overrideSecurityManager(ctx);

      // The map is the one createTask serialized, so the casts depend on the value types stored
      // there.
      @SuppressWarnings("unchecked")
      Map<String, ?> argMap = (Map<String, ?>) ObjectSerializer.deSerializeObject(_task.getArguments());

      String location = (String) argMap.get(RESOURCE_FOLDER_ARG);
      @SuppressWarnings("unchecked")
      List<String> sogIds = (List<String>) argMap.get(SOG_IDS_ARG);

      Resource theResource = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx()
          .getDocument(location);

      // A location that no longer resolves changes nothing, yet the task still ends as COMPLETE.
      if (theResource != null) {
        FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(theResource.getLocation(), ctx);
        // The property definition is created on first use if it does not exist yet.
        ShortStringArrayProperty prop = (ShortStringArrayProperty) fse
            .getProperty(AlignmentHelper.findOrCreateAlignPropertyDef(ctx), false, ctx);
        if (prop != null) {
          // The old property is dropped first; updateAlignProperties then merges sogIds with
          // whatever property it still finds and writes the result.
          fse.deleteProperty(prop, false, ctx);
        }

        // This will add the sogIds to the alignments property.
        AlignmentHelper.updateAlignProperties(theResource, sogIds, ctx);
      }
      // set success status as transaction succeeded
      setStatus(QueueTask.Status.COMPLETE);
    } catch (Exception e) {
      // The failure message is returned from inside catch, so the success message below is reached
      // only when no exception was thrown.
      String message = csBundle.getString("queued.operation.cleanup.alignment.problem");
      LogServiceFactory.getInstance().logError(message, e);
      setStatus(QueueTask.Status.COMPLETE_ERRORS);
      _isEmailEnabled = true;

      return message;
    } finally {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
    return csBundle.getString("queued.operation.cleanup.alignment.success");
  }

  /**
   * Create an alignment cleanup queued task.
   *
   * @param theResource
   *          The resource to create the task for.
   * @param sogIds
   *          sog ids of objects to align to.
   * @return The models queued task that will be used to create a queued task object.
   * @throws PersistenceException
   *           should it be encountered.
   */
  public static QueueTask createTask(Resource theResource, List<String> sogIds)
      throws PersistenceException {
    QueueTask task = new QueueTask();
    task.setType(TYPE_CODE);
    task.setInitiatorUserId(ContextManagerFactory.getInstance().getContext().getUserId());

    BbResourceBundle csBundle = BundleManagerFactory.getInstance().getBundle("cs_content");
    // The title comes from the same bundle key as getDisplayName, so the task list and the
    // operation show the same name.
    task.setTitle(csBundle.getString("queued.operation.cleanup.alignment.display.name"));

    Map<String, Object> argMap = new HashMap<String, Object>();
    String location = theResource.getLocation();
    // Only the location string is stored; execute reloads the resource from it, so a resource
    // moved or deleted before the run is looked up afresh.
    argMap.put(RESOURCE_FOLDER_ARG, location);
    argMap.put(SOG_IDS_ARG, sogIds);

    task.setArguments(ObjectSerializer.serializeObject(argMap));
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
    BbResourceBundle csBundle = BundleManagerFactory.getInstance().getBundle("cs_content");
    return csBundle.getString("queued.operation.cleanup.alignment.display.name");
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.queue.BaseQueuedOperation#getStatusSummary(java.lang.String)
   */
  public String getStatusSummary(String strLocale) {
    BbResourceBundle csBundle = BundleManagerFactory.getInstance().getBundle("cs_content");
    return csBundle.getString("queued.operation.cleanup.alignment.subject");

  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.queue.BaseQueuedOperation#isEmailEnabled()
   */
  public boolean isEmailEnabled() {
    return _isEmailEnabled;
  }

}

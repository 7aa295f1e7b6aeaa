/*
 * Enables or disables one content area's recycle bin as a queued background task. createTask
 * serializes the area's top-level directory, the quota and the activate flag into a string map,
 * which becomes the task arguments. Later, execute deserializes that map, looks up the matching
 * RecycleBinSetting, records the new availability and asks the setting to do the switch. It then
 * clears the pending flag and, on success, marks the area converted. getStatusSummary uses the
 * fields that execute fills in, so it reports real values only after execute has run on this
 * instance.
 */
package blackboard.cms.recyclebin;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.QueuedTaskManager;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.queue.data.QueueTask.Status;
import blackboard.util.BundleUtil;
import blackboard.util.ObjectSerializer;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class QueuedActivationOperation extends BaseQueuedOperation
{
  /** <code>TYPE_CODE</code> is the identifying code for the task type. */
  private static final String TYPE_CODE = "T";

  /**
   * Keys of the serialized argument map: createTask writes them and execute reads them, so both
   * sides must use the same strings.
   */
  private static final String CONTENT_AREA = "CONTENT_AREA";
  private static final String QUOTA_STRING = "QUOTA";
  private static final String ISACTIVATE = "ISACTIVATE";
  /**
   * Filled from the task arguments by execute. Before that they keep these initial values, which
   * getStatusSummary would then report.
   */
  private String _customQuota = "";
  private String _contentArea = "";
  /**
   * Only true after the switch returned without an exception; it gates the convert step after the
   * finally block.
   */
  private boolean _success = false;
  private boolean _isActivate = false;


  @Override
  public String getTypeCode()
  {
    return TYPE_CODE;
  }

  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("content", "recyclebin.task.type.activate");
  }

  @Override
  public String execute()
  {
    RecycleBinSetting setting = null;
    try
    {
      // Unchecked cast, relying on the arguments being the string-to-string map that createTask
      // serialized.
      final Map<String, String> args = (Map<String,String>) ObjectSerializer.deSerializeObject(_task.getArguments());
      _customQuota = args.get(QUOTA_STRING);
      _contentArea = args.get(CONTENT_AREA);
      // Boolean.valueOf gives false for anything other than "true" (ignoring case), including a
      // missing key, so such a task deactivates.
      _isActivate = Boolean.valueOf(args.get(ISACTIVATE));
      // Returns null for a path that is not one of the five registered areas. The next call then
      // throws, and the general catch marks the task incomplete.
      setting = RecycleBinSetting.Default.getInstance(_contentArea);
      // The availability flag is written before the switch, and neither catch block restores it.
      setting.setRecycleBinStatus(_isActivate);
      // For dual areas an activation goes to individual bins and a deactivation depends on the
      // converted flag. For single areas the shared bin is switched.
      setting.changeRecycleBinStatus(_isActivate ? RecycleBinSetting.ActivateAction.ACTIVATE : RecycleBinSetting.ActivateAction.DEACTIVATE, _customQuota);
      _success = true;
      _status = Status.COMPLETE;
    }
    catch (PersistenceException pex)
    {
      LogServiceFactory.getInstance().logError("Error deserializing arguments for queued task", pex);
      _success = false;
      _status = Status.INCOMPLETE;
    }
    catch (Exception ex)
    {
      LogServiceFactory.getInstance().logError("Error changing Recycle Bin status. ", ex);
      _success = false;
      _status = Status.INCOMPLETE;
    }
    finally
    {
      // Clears the pending flag whether or not the switch worked, as long as a setting was found.
      if (setting != null)
      {
        setting.setPendingStatus(false);
      }
    }
    //if the task ran successfully and the area has NOT been converted, convert it
    if (_success &&
        !setting.getConvertStatus())
    {
      // setConvertStatus does nothing for single settings, so only user, course and organization
      // areas end up marked as converted. setting is non-null here because _success implies the
      // lookup succeeded.
      setting.setConvertStatus(true);
    }
    // The message is built after the convert flag is set, so a successful activation of a dual
    // area reports the individual type.
    return getStatusMessage(_contentArea, _isActivate, _status);
  }

  /**
   * Creates a <code>QueueTask</code> instance for enabling or disabling the recycle bin of a content area.
   */
  @SuppressWarnings("unchecked")
  public static QueueTask createTask(String topLevelDirectory, boolean activate, Id userId, String quota) throws PersistenceException
  {
    QueueTask task = new QueueTask();
    task.setType(TYPE_CODE);
    final Map<String, String> args = new HashMap<String, String>();
    args.put(CONTENT_AREA, topLevelDirectory); // this is the content area (Course, Org, etc.)
    args.put(QUOTA_STRING, quota); // this is the size limit for the quota
    args.put(ISACTIVATE, Boolean.toString(activate)); // boolean determining if we are activating or not
    // execute deserializes this same map and reads back the three keys.
    task.setArguments(ObjectSerializer.serializeObject(args));
    task.setInitiatorUserId(userId);
    // The title reflects the area's converted state when the task is created, not when it runs.
    task.setTitle(getActivationTaskTitle(topLevelDirectory, activate));
    return task;
  }

  /**
   * Fills the recyclebin.task.activate pattern with three localized parts in this order: the type
   * (individual if converted, otherwise shared), enabled or disabled, and the area name.
   */
  private static String getActivationTaskTitle(String contentArea, boolean isActivate)
  {
    BbResourceBundle csBundle = BundleManagerFactory.getInstance().getBundle("cs_admin");
    final RecycleBinSetting setting = RecycleBinSetting.Default.getInstance(contentArea);
    final String type = csBundle.getString(setting.getConvertStatus() ? "admin.settings.recyclebin.type.individual" : "admin.settings.recyclebin.type.shared");
    final String name = csBundle.getString(setting.getRecycleBinNameKey());
    final String status = csBundle.getString(isActivate ? "admin.settings.recyclebin.status.enabled" : "admin.settings.recyclebin.status.disabled");
    return csBundle.getString("recyclebin.task.activate", new String[]{type, status, name});
  }

   /**
    * Uses the same three parts as the title, placed into the saved message when the status equals
    * COMPLETE. Any other status, including null, gives the failed message.
    */
   private String getStatusMessage(String contentArea, boolean activate, Status complateStatus)
   {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("cs_admin");
    final RecycleBinSetting setting = RecycleBinSetting.Default.getInstance(contentArea);
    final String type = bundle.getString(setting.getConvertStatus() ?
        "admin.settings.recyclebin.type.individual" : "admin.settings.recyclebin.type.shared");
    final String name = bundle.getString(setting.getRecycleBinNameKey());
    final String status = bundle.getString(activate ? "admin.settings.recyclebin.status.enabled" : "admin.settings.recyclebin.status.disabled");
    return bundle.getString(Status.COMPLETE.equals(complateStatus) ? "admin.settings.managerecyclebins.saved" : "admin.settings.managerecyclebins.failed",
        new String[]{type, status, name});
  }

  @Override
  public String getStatusDetail(String strLocale)
  {
    // Reads the stored task's status rather than _status. A completed activation adds no text, a
    // completed deactivation adds the activate.complete message and any other status adds the
    // failed message; two newlines are always appended.
    final StringWriter buffer = new StringWriter();
    if(_task.getStatus() == Status.COMPLETE )
    {
      if (!_isActivate)
      {
        buffer.append(buildString(strLocale,
                                  "cs_admin",
                                  "admin.settings.managerecyclebins.activate.complete"));
      }
    }
    else
    {
      buffer.append(buildString(strLocale,
          "cs_admin",
          "admin.settings.managerecyclebins.activate.failed"));
    }
    buffer.append("\n\n");
    return buffer.toString();
  }

  @Override
  public String getStatusSummary(String strLocale)
  {
    // Rebuilt on each call from the fields set by execute.
    return getStatusMessage(_contentArea, _isActivate, _status);
  }

  /**
   * {@inheritDoc}
   * <p>
   * Tries to put the operation back to waiting so that it runs again. If that fails, the default recovery is used and,
   * when the task ended incomplete, the pending flags of all recycle bins are cleared.
   */
  @Override
  public void recoverDuringStartup(QueuedTaskManager.InternalQueueTask internalTask)
  {
    QueueTask task = internalTask.getQueueTask();
    try
    {
      changeStatusToWaiting(internalTask);
    }
    catch (Exception e)
    {
      // When the task ended incomplete, the pending flags of all five area types are reset without
      // reading this task's arguments.
      super.recoverDuringStartup(internalTask);
      if (task.getStatus() == Status.INCOMPLETE)
      {
        ContentSystemSettings.RecycleBin.Institution.setHasPendingOperation(false);
        ContentSystemSettings.RecycleBin.Library.setHasPendingOperation(false);
        ContentSystemSettings.RecycleBin.User.setHasPendingOperation(false);
        ContentSystemSettings.RecycleBin.Course.setHasPendingOperation(false);
        ContentSystemSettings.RecycleBin.Organization.setHasPendingOperation(false);
      }
    }
  }

}

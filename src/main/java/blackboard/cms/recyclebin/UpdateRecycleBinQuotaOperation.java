/*
 * Changes one area's recycle-bin quota as a queued task. createTask stores the area and quota as a
 * serialized string map and takes the initiator from the current context. execute reads them back,
 * asks the area's setting to update the quota and then clears the pending flag. The status methods
 * build a localized message from the fields execute filled in, so they depend on execute having
 * run on this instance.
 */
package blackboard.cms.recyclebin;

import blackboard.persist.PersistenceException;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.queue.data.QueueTask.Status;
import blackboard.util.BundleUtil;
import blackboard.util.ObjectSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * Queued Task for updating the quota for a recycle bin area.
 *
 */
public class UpdateRecycleBinQuotaOperation extends BaseQueuedOperation
{
  private static final String CONTENT_AREA = "CONTENT_AREA";
  /**
   * The key is lowercase, unlike the activation task's; each task reads only the arguments it
   * wrote itself.
   */
  private static final String QUOTA_STRING = "quota";
  private static final String TYPE_CODE = "Q";

  /**
   * Filled by execute. Before that, getStatusMessage sees these empty initial values.
   */
  private String _contentArea = "";
  private String _customQuota = "";

  public String getTypeCode()
  {
    return TYPE_CODE;
  }

  public String getDisplayName()
  {
    return BundleUtil.getMessage("content", "recyclebin.task.type.updatequota");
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
      _contentArea = args.get(CONTENT_AREA);
      _customQuota = args.get(QUOTA_STRING);
      // Null for an unregistered area, which makes the next call throw into the general catch.
      setting = RecycleBinSetting.Default.getInstance(_contentArea);
      // Dual settings choose the individual or shared update by the converted flag; single
      // settings always update the shared bin.
      setting.updateQuota(_customQuota);
      _status = Status.COMPLETE;
    }
    catch (PersistenceException pex)
    {
      LogServiceFactory.getInstance().logError("Error deserializing arguments for queued task", pex);
      _status = Status.INCOMPLETE;
    }
    catch (Exception ex)
    {
      LogServiceFactory.getInstance().logError("Error changing Recycle Bin status. ", ex);
      _status = Status.INCOMPLETE;
    }
    finally
    {
      // Clears the pending flag on success or failure, as long as a setting was found.
      if (setting != null)
      {
        setting.setPendingStatus(false);
      }
    }
    return getStatusMessage(_contentArea, _status);
  }

  @SuppressWarnings("unchecked")
  public static QueueTask createTask(String contentArea, String quotaParam) throws PersistenceException
  {
    QueueTask task = new QueueTask();
    task.setType(TYPE_CODE);
    final Map<String, String> args = new HashMap<String, String>();
    args.put(CONTENT_AREA, contentArea); // this is the content area (Course, Org, etc.)
    args.put(QUOTA_STRING, quotaParam); // this is the size limit for the quota
    task.setArguments(ObjectSerializer.serializeObject(args));
    task.setTitle(getQuotaUpdateTaskTitle(contentArea));
    // The initiator is the user of the context current at creation, not a parameter.
    task.setInitiatorUserId(ContextManagerFactory.getInstance().getContext().getUserId());
    return task;
  }

  private static String getQuotaUpdateTaskTitle(String contentArea)
  {
    BbResourceBundle csBundle = BundleManagerFactory.getInstance().getBundle("cs_admin");
    final RecycleBinSetting setting = RecycleBinSetting.Default.getInstance(contentArea);
    final String name = csBundle.getString(setting.getRecycleBinNameKey());
    // This title pattern takes only the area's localized name.
    return csBundle.getString("recyclebin.task.updatequota", name);
  }

  @Override
  public String getStatusDetail(String strLocale)
  {
    // Same text as the summary, followed by two newlines.
    return getStatusMessage(_contentArea, _status) + "\n\n";
  }

  @Override
  public String getStatusSummary(String strLocale)
  {
    return getStatusMessage(_contentArea, _status);
  }

  private String getStatusMessage(String contentArea, Status completeStatus)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("cs_admin");
    final RecycleBinSetting setting = RecycleBinSetting.Default.getInstance(contentArea);
    final String name = bundle.getString(setting.getRecycleBinNameKey());
    // The literal -1, equal to UNLIMITEDQUOTA, is shown as the localized unlimited text. Any other
    // value, such as 500, is shown as given.
    final String quota =  _customQuota.equals("-1") ? bundle.getString("recyclebin.quota.unlimitedquota") : _customQuota;
    // On COMPLETE, the complete message gets the name and the quota. Otherwise the failed message
    // gets only the name, so the ternary in each branch always resolves the same way.
    if(completeStatus.equals(Status.COMPLETE))
    {
      return bundle.getString(completeStatus.equals(Status.COMPLETE) ? "admin.settings.recyclebin.updatequota.complete" : "admin.settings.recyclebin.updatequota.failed" , new String[]{name, quota});
    }
    return bundle.getString(completeStatus.equals(Status.COMPLETE) ? "admin.settings.recyclebin.updatequota.complete" : "admin.settings.recyclebin.updatequota.failed" , name);
  }
}

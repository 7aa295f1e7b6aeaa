/*
 * Runs the orphaned-content pass as a queued task and reports its outcome. execute runs an
 * AdminSearchTimerTask through SingletonManager and then records a completion time formatted in
 * the current locale and a COMPLETE status; if anything is thrown it records COMPLETE_ERRORS
 * instead. Either way it returns a localized message. getStatusDetail and getStatusSummary read
 * the status and time that execute left, and createTask builds a QueueTask carrying the type code
 * this operation reports.
 */
package blackboard.cms.search;

import blackboard.platform.context.Context;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.BundleUtil;
import blackboard.util.ExceptionUtil;
import blackboard.util.singleton.SingletonManager;

import java.util.Date;

/**
 * Queued operation that rechecks orphaned content.
 */
public class RecheckQueuedOperation extends BaseQueuedOperation
{
  /**
   * Type code stamped on tasks by createTask and returned by getTypeCode, which ties those tasks
   * to this operation.
   */
  private static final String TYPE_CODE = "RecheckContent";
  
  private BbLocale _locale;
  /**
   * Constructor
   */
  public RecheckQueuedOperation()
  {     
    super();
  }
  
  /**
   * This will kick off the re-check process.
   */
  @Override
  public String execute()
  {   
    String results = "update.orphaned.content.finished.successfully";   
    
    try
    {
      SingletonManager.execute(new AdminSearchTimerTask());
      // The date and the COMPLETE status are set only after the task call returns without
      // throwing.
      _locale = LocaleManagerFactory.getInstance().getLocale();

      _datestamp = _locale.formatDateTime(new Date()); 
      _status = QueueTask.Status.COMPLETE;
    } 
    catch (Throwable e)
    {
      ExceptionUtil.checkForThreadDeath(e);
      LogServiceFactory.getInstance().logError("An error occurred while updating orphaned content", e);
      results = "update.orphaned.content.failed";
      _status = QueueTask.Status.COMPLETE_ERRORS;
    }

    return BundleUtil.getMessage("search", results);
  }
  
  /**
   * @return task type code 
   */
  @Override
  public String getTypeCode()
  {
    return TYPE_CODE;
  }
  
  /**
   * @return task display name 
   */
  @Override
  public String getDisplayName()
  {
    return BundleUtil.getMessage("search", "queue.task.type");
  }
  
  /**
   * Returns the queue task object given the context
   * @param ctx Context
   * @return QueueTask
   */
  public static QueueTask createTask(Context ctx)
  {
    QueueTask task = new QueueTask();
    task.setTitle("Recheck Content");
    task.setType(TYPE_CODE);
    task.setInitiatorUserId(ctx.getUserId());
    return task;
  }
  
  /**
   * Responsible for initialization of the task.
   */
  @Override
  public void init(QueueTask task)
  {
    super.init(task);
  }
  
  /**
   * Returns the localized status detail.
   */
  @Override
  public String getStatusDetail(String locale)
  {
    // _datestamp is set only on the success path, so only the success message takes it as an
    // argument.
    String [] args= {_datestamp};
    
    final StringBuilder msg;
    if (_status == QueueTask.Status.COMPLETE)
    {
      msg = new StringBuilder(buildString(locale, "search", "update.orphaned.content.summary.success", args));       
    }
    else
    {
      msg = new StringBuilder(LocalizationUtil.getBundleString("search","update.orphaned.content.summary.failed", locale));
    }
    
    return msg.toString();
  }
  
  /**
   * Returns the localized status summary.
   */
  @Override
  public String getStatusSummary(String locale)
  {
    String key;

    // Any status other than COMPLETE selects the failure email text.
    switch(_status)
    {
      case COMPLETE:
        key = "update.orphaned.content.success.email";
        break;
      default:
        key = "update.orphaned.content.failed.email";       
    }
    
    return LocalizationUtil.getBundleString("search", key, locale);
  }
  
  /**
   * Completion time, formatted by the locale that was current when execute finished successfully.
   */
  private String _datestamp;
}

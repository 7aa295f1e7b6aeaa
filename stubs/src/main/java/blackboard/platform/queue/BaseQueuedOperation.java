/*
 * Stand-in of the course-management server's base of queued operations. The queue makes a new
 * operation per run, calls init(task), execute() and reads getStatus() afterwards.
 */
package blackboard.platform.queue;

import blackboard.persist.PersistenceException;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.queue.data.QueueTask;

public abstract class BaseQueuedOperation implements QueuedOperation
{
  protected QueueTask _task;
  protected QueueTask.Status _status = QueueTask.Status.WAITING;

  public void init(QueueTask task)
  {
    _task = task;
    _status = task.getStatus();
  }

  public QueueTask.Status getStatus()
  {
    return _status;
  }

  public void setStatus(QueueTask.Status status)
  {
    _status = status;
  }

  /** Summary for the initiator; by default the result message of the run. */
  public String getStatusSummary(String locale)
  {
    return _task == null || _task.getResults() == null ? getDisplayName() : _task.getResults();
  }

  public String getStatusDetail(String locale)
  {
    return "";
  }

  /** Whether the initiator is sent an e-mail with summary and detail when the run ends. */
  public boolean isEmailEnabled()
  {
    return false;
  }

  /** Called at start-up for a task that was running when its process ended; by default marks it INCOMPLETE. */
  public void recoverDuringStartup(QueuedTaskManager.InternalQueueTask internalTask)
  {
    internalTask.getQueueTask().setStatus(QueueTask.Status.INCOMPLETE);
    internalTask.store();
  }

  /** Puts a task back to WAITING so that the queue runs it again. */
  protected void changeStatusToWaiting(QueuedTaskManager.InternalQueueTask internalTask) throws PersistenceException
  {
    internalTask.getQueueTask().setStatus(QueueTask.Status.WAITING);
    internalTask.requeue();
  }

  protected String buildString(String locale, String bundle, String key, Object... args)
  {
    return BundleManagerFactory.getInstance().getBundle(bundle).getString(key, args);
  }
}

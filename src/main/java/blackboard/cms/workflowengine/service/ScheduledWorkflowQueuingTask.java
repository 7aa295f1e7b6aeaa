/*
 * Timer task that asks WorkflowManager for workflows ready to be scheduled and queues one
 * ScheduledWorkflowQueuedOperation task per workflow, in order of start date. A persistence
 * failure while queuing one workflow is logged with that workflow's title, and the loop goes on.
 * Any other exception in the try block ends the run and is logged with a generic message instead
 * of leaving execute.
 */
package blackboard.cms.workflowengine.service;

import blackboard.cms.workflowengine.Workflow;
import blackboard.persist.PersistenceException;
import blackboard.platform.impl.services.task.BackendProcess;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.QueuedTaskManager;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.singleton.SingletonTimerTask;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Queue Scheduled Workflows for later start
 * 
 */
@BackendProcess
public class ScheduledWorkflowQueuingTask extends SingletonTimerTask
{

  private static final String LOCK_ID = "bb.scheduled.workflow.queuer";

  public ScheduledWorkflowQueuingTask()
  {
    super(LOCK_ID);
  }

  @Override
  public void execute() throws Exception
  {
    try
    {
      WorkflowManager mgr = WorkflowManagerFactory.getInstance();

      List<Workflow> workflows = mgr.listReadyToBeScheduled();

      // A null list means there is nothing to queue; an empty list just skips the loop.
      if (null == workflows)
      {
        return;
      }

      // Sorts the returned list in place, so tasks for earlier start dates are added to the queue
      // first.
      Collections.sort(workflows, new ScheduledDateComparator());

      QueuedTaskManager qtMgr = QueuedTaskManagerFactory.getInstance();

      for (Workflow workflow : workflows)
      {
        QueueTask task = ScheduledWorkflowQueuedOperation
            .createTask(workflow);

        try
        {
          qtMgr.addTask(task);
        }
        catch (PersistenceException pe)
        {
          // Only a persistence failure for this one workflow lands here; the remaining workflows
          // are still queued.
          BbResourceBundle bundle = BundleManagerFactory.getInstance()
              .getBundle("workflow");
          String message = bundle.getString("queued.task.queue.report.failure",
              workflow.getTitle());
          LogServiceFactory.getInstance().logError(message, pe);
        }
      }
    }
    catch (Exception e)
    {
      // Reached, for example, by a WorkflowException from listing. Workflows after the failing one
      // are not queued on this run.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
          "workflow");
      String message = bundle.getString("queued.task.failure");
      LogServiceFactory.getInstance().logError(message, e);
    }
  }

  private static class ScheduledDateComparator implements Comparator<Workflow>,
      Serializable
  {

    private static final long serialVersionUID = -8051138310655498524L;

    public int compare(final Workflow w1, final Workflow w2)
    {
      // Ascending order by start date, using the start date's own compareTo.
      return w1.getStartDate().compareTo(w2.getStartDate());
    }
  }
}

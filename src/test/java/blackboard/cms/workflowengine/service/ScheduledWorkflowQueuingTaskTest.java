/*
 * Tests the periodic task that queues the start of scheduled workflows. Three workflows are made
 * from one definition: two start a minute in the past and one an hour ahead. One past workflow is
 * deleted after its start has been queued by hand, so that queued start has to end with errors.
 * After the queuing task runs outside any user context, the queued_tasks table is polled to see
 * how each start ended.
 */
package blackboard.cms.workflowengine.service;

import static blackboard.cms.workflowengine.WorkflowTask.ApprovalKind.ALL_APPROVE;
import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHostData;
import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowDefinition;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.platform.queue.QueuedTaskManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class ScheduledWorkflowQueuingTaskTest
{
  @Test
  public void queuesTheStartOfTheWorkflowsWhoseStartDateHasCome() throws Exception
  {
    User owner = TestHostData.user("wfsched", "NONE");
    User ann = TestHostData.user("wfsched", "NONE");
    TestHostData.enter(owner, null);
    Workflow due;
    Workflow later;
    Workflow gone;
    try
    {
      WorkflowDefinition def = WorkflowTestData.definition(owner, "Scheduled");
      WorkflowTestData.task(WorkflowTestData.stage(def, "Review", 0), "Read", ALL_APPROVE, false, ann);
      // A negative offset puts the start time a minute in the past; 3600 puts it an hour ahead.
      due = schedule(def, owner, -60);
      later = schedule(def, owner, 3600);
      gone = schedule(def, owner, -60);
      List<Id> ready = new ArrayList<Id>();
      for (Workflow wf : WorkflowManagerFactory.getInstance().listReadyToBeScheduled())
      {
        ready.add(wf.getId());
      }
      // Only the two past workflows are reported as ready; the future one is not.
      assertEquals(true, ready.contains(due.getId()) && ready.contains(gone.getId()) && !ready.contains(later.getId()));
      WorkflowManagerFactory.getInstance().delete(gone.getId());
      // The start task of the deleted workflow is added directly, so when it runs it finds no
      // workflow.
      QueuedTaskManagerFactory.getInstance().addTask(ScheduledWorkflowQueuedOperation.createTask(gone));
    }
    finally
    {
      TestHostData.leave();
    }

    // Runs after leave, so the queuing works without any entered user.
    new ScheduledWorkflowQueuingTask().run();

    assertEquals("COMPLETE workflow|queued.task.execute.successful", finished(due));
    assertEquals("COMPLETE_ERRORS", finished(gone).split(" ")[0]);
    // The started workflow's first stage is in progress with the single assignee not yet answered.
    assertEquals("STARTED | Review IN_PROGRESS* Read INPROGRESS(NONE)", WorkflowTestData.state(due));
    assertEquals(Workflow.Status.INACTIVE, WorkflowManagerFactory.getInstance().get(later.getId()).getStatus());
    // The future workflow stays INACTIVE and nothing was queued for it, so finished returns "".
    assertEquals("", finished(later));
  }

  private static Workflow schedule(WorkflowDefinition def, User owner, int seconds)
  {
    Calendar start = Calendar.getInstance();
    // The start time is now plus the given seconds, on the default calendar.
    start.add(Calendar.SECOND, seconds);
    WorkflowDefinitionManager defs = WorkflowDefinitionManagerFactory.getInstance();
    return defs.instantiateWorkflow(defs.find(def.getId()), owner.getId(), "", Workflow.NotificationKind.ALL, null, false,
                                    start);
  }

  /** The status and results of the queued start of the workflow once it has run, "" when none was queued. */
  private static String finished(Workflow wf) throws Exception
  {
    // Polls for up to 300 rounds of 100 ms. A row still WAITING or RUNNING keeps the loop going,
    // and a finished row returns at once. A missing row returns "" only after more than 20 rounds,
    // about two seconds, which gives the queuing task time to insert it.
    for (int i = 0; i < 300; i++)
    {
      Connection con = ConnectionManager.getDefaultConnection();
      try
      {
        // Rows are matched by task type 'F' and by the workflow's external id held in arguments,
        // newest first, so only the latest start of that workflow counts.
        PreparedStatement stmt = con.prepareStatement("SELECT status, results FROM queued_tasks WHERE task_type = 'F' "
                                                      + "AND CAST(arguments AS VARCHAR(100)) = ? ORDER BY pk1 DESC");
        stmt.setString(1, wf.getId().toExternalString());
        ResultSet rs = stmt.executeQuery();
        // Status and results are joined by a space, for example "COMPLETE
        // workflow|queued.task.execute.successful"; "" when there is no row.
        String found = rs.next() ? rs.getString(1) + " " + rs.getString(2) : "";
        stmt.close();
        if (found.isEmpty() || !found.startsWith("WAITING") && !found.startsWith("RUNNING"))
        {
          if (!found.isEmpty() || i > 20)
          {
            return found;
          }
        }
      }
      finally
      {
        ConnectionManager.releaseDefaultConnection(con);
      }
      Thread.sleep(100);
    }
    throw new AssertionError("the queued start of " + wf.getTitle() + " did not end");
  }
}

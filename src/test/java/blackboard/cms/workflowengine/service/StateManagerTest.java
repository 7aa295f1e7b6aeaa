package blackboard.cms.workflowengine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import blackboard.cms.TestHostData;
import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowComment;
import blackboard.cms.workflowengine.WorkflowDefinition;
import blackboard.cms.workflowengine.WorkflowException;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.data.user.User;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StateManagerTest
{
  private User owner;
  private User ann;
  private User bob;
  private final WorkflowManager mgr = WorkflowManagerFactory.getInstance();

  @Before
  public void enter() throws Exception
  {
    owner = TestHostData.user("wfstate", "NONE");
    ann = TestHostData.user("wfstate", "NONE");
    bob = TestHostData.user("wfstate", "NONE");
    TestHostData.enter(owner, null);
  }

  @After
  public void leave()
  {
    TestHostData.leave();
  }

  @Test
  public void anAllApproveTaskWaitsForEveryAssigneeAndAnAnyApproveTaskForOne() throws Exception
  {
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Approvals");
    WorkflowTestData.task(WorkflowTestData.stage(def, "Review", 0), "Read", WorkflowTask.ApprovalKind.ALL_APPROVE, false,
                          ann, bob);
    WorkflowTestData.task(WorkflowTestData.stage(def, "Publish", 0), "Sign", WorkflowTask.ApprovalKind.ANY_APPROVE, false,
                          ann, bob);
    Workflow wf = WorkflowTestData.start(def, owner);
    assertEquals("STARTED | Review IN_PROGRESS* Read INPROGRESS(NONE,NONE) | Publish NOT_STARTED Sign NONE(NONE,NONE)",
                 WorkflowTestData.state(wf));
    assertNotNull(mgr.get(wf.getId()).getStartDate());

    Workflow.Status before = mgr.get(wf.getId()).getStatus();
    mgr.updateTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Read").getId(), ann.getId(), WorkflowTask.Status.SUCCESS, null);
    assertEquals("STARTED | Review IN_PROGRESS* Read INPROGRESS(SUCCESS,NONE) | Publish NOT_STARTED Sign NONE(NONE,NONE)",
                 WorkflowTestData.state(wf));
    assertEquals(1, mgr.get(wf.getId()).getCurrentStage());
    mgr.updateTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Read").getId(), bob.getId(), WorkflowTask.Status.SUCCESS, null);
    assertEquals("STARTED | Review COMPLETE Read SUCCESS(SUCCESS,SUCCESS) | Publish IN_PROGRESS* Sign INPROGRESS(NONE,NONE)",
                 WorkflowTestData.state(wf));
    assertEquals(2, mgr.get(wf.getId()).getCurrentStage());

    mgr.updateTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Sign").getId(), bob.getId(), WorkflowTask.Status.SUCCESS, null);
    assertEquals("COMPLETE | Review COMPLETE Read SUCCESS(SUCCESS,SUCCESS) | Publish COMPLETE Sign SUCCESS(NONE,SUCCESS)",
                 WorkflowTestData.state(wf));
    assertNotNull(mgr.get(wf.getId()).getEndDate());
    assertEquals(Workflow.Status.STARTED, before);
  }

  @Test
  public void aFailedTaskSendsTheWorkflowBackToItsFailureStageOrFailsTheStage() throws Exception
  {
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Failures");
    WorkflowTestData.task(WorkflowTestData.stage(def, "Draft", 0), "Write", WorkflowTask.ApprovalKind.ANY_APPROVE, false, ann);
    WorkflowStage review = WorkflowTestData.stage(def, "Review", 1);
    WorkflowTestData.task(review, "Read", WorkflowTask.ApprovalKind.ALL_APPROVE, false, bob, ann);
    WorkflowTestData.task(review, "Check", WorkflowTask.ApprovalKind.ALL_APPROVE, false, bob);
    WorkflowTestData.task(WorkflowTestData.stage(def, "Final", 0), "Approve", WorkflowTask.ApprovalKind.ALL_APPROVE, false, bob);
    Workflow wf = WorkflowTestData.start(def, owner);
    mgr.updateTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Write").getId(), ann.getId(), WorkflowTask.Status.SUCCESS, null);
    mgr.updateTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Read").getId(), ann.getId(), WorkflowTask.Status.SUCCESS, null);

    mgr.updateTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Read").getId(), bob.getId(), WorkflowTask.Status.FAILURE, null);
    assertEquals("STARTED | Draft IN_PROGRESS* Write INPROGRESS(NONE) | Review NOT_STARTED Read NONE(NONE,NONE) Check "
                 + "NONE(NONE) | Final NOT_STARTED Approve NONE(NONE)", WorkflowTestData.state(wf));
    List<WorkflowComment> onWrite = WorkflowTaskManagerFactory.getInstance().getComments(WorkflowTestData.task(wf, "Write").getId());
    List<WorkflowComment> onCheck = WorkflowTaskManagerFactory.getInstance().getComments(WorkflowTestData.task(wf, "Check").getId());
    assertEquals(1, onWrite.size());
    assertEquals(1, onCheck.size());
    assertEquals(owner.getId(), onWrite.get(0).getUserId());
    assertEquals(0, WorkflowTaskManagerFactory.getInstance().getComments(WorkflowTestData.task(wf, "Read").getId()).size());

    mgr.updateTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Write").getId(), ann.getId(), WorkflowTask.Status.SUCCESS, null);
    mgr.updateTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Read").getId(), ann.getId(), WorkflowTask.Status.SUCCESS, null);
    mgr.updateTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Read").getId(), bob.getId(), WorkflowTask.Status.SUCCESS, null);
    mgr.updateTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Check").getId(), bob.getId(), WorkflowTask.Status.SUCCESS, null);
    mgr.updateTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Approve").getId(), bob.getId(), WorkflowTask.Status.FAILURE, null);
    assertEquals("STARTED | Draft COMPLETE Write SUCCESS(SUCCESS) | Review COMPLETE Read SUCCESS(SUCCESS,SUCCESS) Check "
                 + "SUCCESS(SUCCESS) | Final FAILED* Approve FAILURE(FAILURE)", WorkflowTestData.state(wf));
  }

  @Test
  public void optionalTasksDoNotHoldUpAStage() throws Exception
  {
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Optional");
    WorkflowStage review = WorkflowTestData.stage(def, "Review", 0);
    WorkflowTestData.task(review, "Must", WorkflowTask.ApprovalKind.ALL_APPROVE, false, ann);
    WorkflowTestData.task(review, "May", WorkflowTask.ApprovalKind.ALL_APPROVE, true, bob);
    WorkflowTestData.task(WorkflowTestData.stage(def, "Extra", 0), "Maybe", WorkflowTask.ApprovalKind.ALL_APPROVE, true, bob);
    WorkflowTestData.task(WorkflowTestData.stage(def, "Final", 0), "Sign", WorkflowTask.ApprovalKind.ALL_APPROVE, false, ann);
    Workflow wf = WorkflowTestData.start(def, owner);

    mgr.updateTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Must").getId(), ann.getId(), WorkflowTask.Status.SUCCESS, null);
    assertEquals("STARTED | Review COMPLETE Must SUCCESS(SUCCESS) May INPROGRESS(NONE) | Extra COMPLETE Maybe INPROGRESS(NONE)"
                 + " | Final IN_PROGRESS* Sign INPROGRESS(NONE)", WorkflowTestData.state(wf));
  }

  @Test
  public void startsStopsAndRestartsOnlyFromTheRightStates() throws Exception
  {
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Stops");
    WorkflowTestData.task(WorkflowTestData.stage(def, "One", 0), "First", WorkflowTask.ApprovalKind.ALL_APPROVE, false, ann);
    WorkflowTestData.task(WorkflowTestData.stage(def, "Two", 0), "Second", WorkflowTask.ApprovalKind.ALL_APPROVE, false, ann);
    WorkflowDefinitionManager defs = WorkflowDefinitionManagerFactory.getInstance();
    Workflow wf = defs.instantiateWorkflow(defs.find(def.getId()), owner.getId(), "", Workflow.NotificationKind.ALL, null,
                                           false, null);
    assertEquals("INACTIVE | One NOT_STARTED First NONE(NONE) | Two NOT_STARTED Second NONE(NONE)", WorkflowTestData.state(wf));
    assertNull(mgr.get(wf.getId()).getStartDate());

    mgr.start(wf.getId());
    assertRefused(wf, "start");
    mgr.updateTaskStatus(wf.getId(), WorkflowTestData.task(wf, "First").getId(), ann.getId(), WorkflowTask.Status.SUCCESS, null);
    mgr.stop(wf.getId());
    assertEquals("STOPPED | One COMPLETE First SUCCESS(SUCCESS) | Two IN_PROGRESS* Second INPROGRESS(NONE)",
                 WorkflowTestData.state(wf));
    mgr.start(wf.getId());
    assertEquals("STARTED | One COMPLETE First SUCCESS(SUCCESS) | Two IN_PROGRESS* Second INPROGRESS(NONE)",
                 WorkflowTestData.state(wf));
    mgr.updateTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Second").getId(), ann.getId(), WorkflowTask.Status.SUCCESS, null);
    assertEquals(Workflow.Status.COMPLETE, mgr.get(wf.getId()).getStatus());
    assertRefused(wf, "start");
  }

  @Test
  public void anOverrideSetsTheWholeTaskAndLeavesAComment() throws Exception
  {
    User admin = TestHostData.user("wfstate", "SYSTEM_ADMIN");
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Override");
    WorkflowTestData.task(WorkflowTestData.stage(def, "Review", 0), "Read", WorkflowTask.ApprovalKind.ALL_APPROVE, false, ann,
                          bob);
    Workflow wf = WorkflowTestData.start(def, owner);

    mgr.overrideTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Read").getId(), admin.getId(), WorkflowTask.Status.SUCCESS);
    assertEquals("COMPLETE | Review COMPLETE Read SUCCESS(NONE,NONE)", WorkflowTestData.state(wf));
    List<WorkflowComment> comments = WorkflowTaskManagerFactory.getInstance().getComments(WorkflowTestData.task(wf, "Read").getId());
    assertEquals(1, comments.size());
    assertEquals(admin.getId(), comments.get(0).getUserId());
    assertEquals(true, comments.get(0).getText().getText().contains("Ann " + admin.getFamilyName()));
  }

  private void assertRefused(Workflow wf, String what)
  {
    try
    {
      mgr.start(wf.getId());
      throw new AssertionError(what + " was not refused");
    }
    catch (WorkflowException e)
    {
      // refused
    }
  }
}

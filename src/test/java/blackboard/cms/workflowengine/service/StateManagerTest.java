/*
 * Exercises the workflow state machine through WorkflowManager and the WorkflowTestData helpers.
 * Definitions of stages and tasks with assignees are built, then started, answered per assignee,
 * stopped, restarted and overridden. Each result is compared with the compact state string from
 * WorkflowTestData.state. That string gives the workflow status, then each stage's status with a
 * star on the current stage, then its tasks with each assignee's answer in brackets. Each test
 * runs as the owner, who is entered in @Before and left in @After, with ann and bob as assignees.
 */
package blackboard.cms.workflowengine.service;

import static blackboard.cms.workflowengine.WorkflowTask.ApprovalKind.ALL_APPROVE;
import static blackboard.cms.workflowengine.WorkflowTask.ApprovalKind.ANY_APPROVE;
import static blackboard.cms.workflowengine.WorkflowTask.Status.FAILURE;
import static blackboard.cms.workflowengine.WorkflowTask.Status.SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowComment;
import blackboard.cms.workflowengine.WorkflowDefinition;
import blackboard.cms.workflowengine.WorkflowException;
import blackboard.cms.workflowengine.WorkflowFile;
import blackboard.cms.workflowengine.WorkflowFileTask;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowTaskFull;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.EntryReadException;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StateManagerTest
{
  /**
   * Fresh users are made for each test, so answers and access never carry over between tests.
   */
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
    // A stage's third argument gives the stage number to return to on failure; 0 makes a failing
    // stage fail in place, as the failure tests show.
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Approvals");
    WorkflowTestData.task(WorkflowTestData.stage(def, "Review", 0), "Read", ALL_APPROVE, false, ann, bob);
    WorkflowTestData.task(WorkflowTestData.stage(def, "Publish", 0), "Sign", ANY_APPROVE, false, ann, bob);
    Workflow wf = WorkflowTestData.start(def, owner);
    assertEquals("STARTED | Review IN_PROGRESS* Read INPROGRESS(NONE,NONE) | Publish NOT_STARTED Sign NONE(NONE,NONE)",
                 WorkflowTestData.state(wf));
    assertNotNull(mgr.get(wf.getId()).getStartDate());

    // The status is read right after start, before any answer, and is checked at the end as
    // STARTED.
    Workflow.Status before = mgr.get(wf.getId()).getStatus();
    WorkflowTestData.answer(wf, "Read", ann, SUCCESS);
    assertEquals("STARTED | Review IN_PROGRESS* Read INPROGRESS(SUCCESS,NONE) | Publish NOT_STARTED Sign NONE(NONE,NONE)",
                 WorkflowTestData.state(wf));
    // Stages are counted from 1. The count stays at 1 after ann alone because the ALL_APPROVE task
    // still waits for bob.
    assertEquals(1, mgr.get(wf.getId()).getCurrentStage());
    WorkflowTestData.answer(wf, "Read", bob, SUCCESS);
    // Bob's approval completes Read and the Review stage, which moves the current stage to 2.
    assertEquals("STARTED | Review COMPLETE Read SUCCESS(SUCCESS,SUCCESS) | Publish IN_PROGRESS* Sign INPROGRESS(NONE,NONE)",
                 WorkflowTestData.state(wf));
    assertEquals(2, mgr.get(wf.getId()).getCurrentStage());

    // With ANY_APPROVE, bob alone completes Sign and ann stays NONE. Completing the last stage
    // completes the workflow and sets its end date.
    WorkflowTestData.answer(wf, "Sign", bob, SUCCESS);
    assertEquals("COMPLETE | Review COMPLETE Read SUCCESS(SUCCESS,SUCCESS) | Publish COMPLETE Sign SUCCESS(NONE,SUCCESS)",
                 WorkflowTestData.state(wf));
    assertNotNull(mgr.get(wf.getId()).getEndDate());
    assertEquals(Workflow.Status.STARTED, before);
  }

  @Test
  public void aFailedTaskSendsTheWorkflowBackToItsFailureStageOrFailsTheStage() throws Exception
  {
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Failures");
    WorkflowTestData.task(WorkflowTestData.stage(def, "Draft", 0), "Write", ANY_APPROVE, false, ann);
    // Review returns to stage 1, Draft, when one of its tasks fails.
    WorkflowStage review = WorkflowTestData.stage(def, "Review", 1);
    WorkflowTestData.task(review, "Read", ALL_APPROVE, false, bob, ann);
    WorkflowTestData.task(review, "Check", ALL_APPROVE, false, bob);
    WorkflowTestData.task(WorkflowTestData.stage(def, "Final", 0), "Approve", ALL_APPROVE, false, bob);
    Workflow wf = WorkflowTestData.start(def, owner);
    WorkflowTestData.answer(wf, "Write", ann, SUCCESS);
    WorkflowTestData.answer(wf, "Read", ann, SUCCESS);

    // Bob's failure sends the workflow back to Draft and resets every stage from there on,
    // including ann's earlier answers on Write and Read.
    WorkflowTestData.answer(wf, "Read", bob, FAILURE);
    assertEquals("STARTED | Draft IN_PROGRESS* Write INPROGRESS(NONE) | Review NOT_STARTED Read NONE(NONE,NONE) Check "
                 + "NONE(NONE) | Final NOT_STARTED Approve NONE(NONE)", WorkflowTestData.state(wf));
    WorkflowTaskManager tasks = WorkflowTaskManagerFactory.getInstance();
    // After the return, Write and Check each carry one comment, with the owner as the author of
    // Write's comment, while Read, whose failure caused the return, carries none.
    List<WorkflowComment> onWrite = tasks.getComments(WorkflowTestData.task(wf, "Write").getId());
    List<WorkflowComment> onCheck = tasks.getComments(WorkflowTestData.task(wf, "Check").getId());
    assertEquals(1, onWrite.size());
    assertEquals(1, onCheck.size());
    assertEquals(owner.getId(), onWrite.get(0).getUserId());
    assertEquals(0, tasks.getComments(WorkflowTestData.task(wf, "Read").getId()).size());

    WorkflowTestData.answer(wf, "Write", ann, SUCCESS);
    WorkflowTestData.answer(wf, "Read", ann, SUCCESS);
    WorkflowTestData.answer(wf, "Read", bob, SUCCESS);
    WorkflowTestData.answer(wf, "Check", bob, SUCCESS);
    // Final returns nowhere (0), so its failed task marks the stage FAILED and current, while the
    // workflow itself stays STARTED.
    WorkflowTestData.answer(wf, "Approve", bob, FAILURE);
    assertEquals("STARTED | Draft COMPLETE Write SUCCESS(SUCCESS) | Review COMPLETE Read SUCCESS(SUCCESS,SUCCESS) Check "
                 + "SUCCESS(SUCCESS) | Final FAILED* Approve FAILURE(FAILURE)", WorkflowTestData.state(wf));
  }

  @Test
  public void aFailedAssignmentKeepsAnAllApproveTaskFailedWhenAnotherAssigneeApproves() throws Exception
  {
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Failed");
    WorkflowTestData.task(WorkflowTestData.stage(def, "Final", 0), "Approve", ALL_APPROVE, false, bob, ann);
    Workflow wf = WorkflowTestData.start(def, owner);
    WorkflowTestData.answer(wf, "Approve", bob, FAILURE);

    // Ann's later success is recorded in her bracket, but the task keeps bob's FAILURE.
    WorkflowTestData.answer(wf, "Approve", ann, SUCCESS);
    assertEquals("STARTED | Final FAILED* Approve FAILURE(FAILURE,SUCCESS)", WorkflowTestData.state(wf));
  }

  @Test
  public void optionalTasksDoNotHoldUpAStage() throws Exception
  {
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Optional");
    WorkflowStage review = WorkflowTestData.stage(def, "Review", 0);
    WorkflowTestData.task(review, "Must", ALL_APPROVE, false, ann);
    WorkflowTestData.task(review, "May", ALL_APPROVE, true, bob);
    WorkflowTestData.task(WorkflowTestData.stage(def, "Extra", 0), "Maybe", ALL_APPROVE, true, bob);
    WorkflowTestData.task(WorkflowTestData.stage(def, "Final", 0), "Sign", ALL_APPROVE, false, ann);
    Workflow wf = WorkflowTestData.start(def, owner);

    // Must completes Review while the optional May is still open; Extra holds only an optional
    // task, so it completes at once and Final begins.
    WorkflowTestData.answer(wf, "Must", ann, SUCCESS);
    assertEquals("STARTED | Review COMPLETE Must SUCCESS(SUCCESS) May INPROGRESS(NONE) | Extra COMPLETE "
                 + "Maybe INPROGRESS(NONE) | Final IN_PROGRESS* Sign INPROGRESS(NONE)", WorkflowTestData.state(wf));
  }

  @Test
  public void startsStopsAndRestartsOnlyFromTheRightStates() throws Exception
  {
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Stops");
    WorkflowTestData.task(WorkflowTestData.stage(def, "One", 0), "First", ALL_APPROVE, false, ann);
    WorkflowTestData.task(WorkflowTestData.stage(def, "Two", 0), "Second", ALL_APPROVE, false, ann);
    WorkflowDefinitionManager defs = WorkflowDefinitionManagerFactory.getInstance();
    // Instantiating with no start date leaves the workflow INACTIVE, every stage NOT_STARTED and
    // the start date null.
    Workflow wf = defs.instantiateWorkflow(defs.find(def.getId()), owner.getId(), "", Workflow.NotificationKind.ALL, null,
                                           false, null);
    assertEquals("INACTIVE | One NOT_STARTED First NONE(NONE) | Two NOT_STARTED Second NONE(NONE)",
                 WorkflowTestData.state(wf));
    assertNull(mgr.get(wf.getId()).getStartDate());

    mgr.start(wf.getId());
    // A second start on a running workflow throws WorkflowException.
    assertRefused(wf, "start");
    WorkflowTestData.answer(wf, "First", ann, SUCCESS);
    // Stopping keeps the answers already given; the next start resumes at stage Two instead of
    // starting over.
    mgr.stop(wf.getId());
    assertEquals("STOPPED | One COMPLETE First SUCCESS(SUCCESS) | Two IN_PROGRESS* Second INPROGRESS(NONE)",
                 WorkflowTestData.state(wf));
    mgr.start(wf.getId());
    assertEquals("STARTED | One COMPLETE First SUCCESS(SUCCESS) | Two IN_PROGRESS* Second INPROGRESS(NONE)",
                 WorkflowTestData.state(wf));
    WorkflowTestData.answer(wf, "Second", ann, SUCCESS);
    assertEquals(Workflow.Status.COMPLETE, mgr.get(wf.getId()).getStatus());
    // A COMPLETE workflow also refuses start.
    assertRefused(wf, "start");
  }

  @Test
  public void anOverrideSetsTheWholeTaskAndLeavesAComment() throws Exception
  {
    User admin = TestHostData.user("wfstate", "SYSTEM_ADMIN");
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Override");
    WorkflowTestData.task(WorkflowTestData.stage(def, "Review", 0), "Read", ALL_APPROVE, false, ann, bob);
    Workflow wf = WorkflowTestData.start(def, owner);

    // The override sets the whole task to SUCCESS without touching the assignees' answers
    // (NONE,NONE); since it is the only task, the stage and the workflow complete.
    mgr.overrideTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Read").getId(), admin.getId(), SUCCESS);
    assertEquals("COMPLETE | Review COMPLETE Read SUCCESS(NONE,NONE)", WorkflowTestData.state(wf));
    Id read = WorkflowTestData.task(wf, "Read").getId();
    List<WorkflowComment> comments = WorkflowTaskManagerFactory.getInstance().getComments(read);
    assertEquals(1, comments.size());
    // The override leaves exactly one comment, written under the admin's id.
    assertEquals(admin.getId(), comments.get(0).getUserId());
    assertEquals(true, comments.get(0).getText().getText().contains("Ann " + admin.getFamilyName()));
  }

  @Test
  public void givesTheAssigneesAccessToTheFilesOfTheirTasksWhileTheStageRunsAndOfFileTasksForGood() throws Exception
  {
    User carl = TestHostData.user("wfstate", "NONE");
    DocumentManagerEx docs = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
    // The file lives in the owner's home, so the assignees can reach it only through the access
    // the tasks grant.
    String home = BridelinUserDir.createUserDirectory(owner);
    String path = docs.createFile(home, "draft.txt", new ByteArrayInputStream("draft".getBytes("UTF-8")),
                                  DuplicateFileHandling.ThrowError).getLocation();
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Files");
    WorkflowStage review = WorkflowTestData.stage(def, "Review", 0);
    WorkflowTaskFull read = new WorkflowTaskFull();
    read.setTitle("Read");
    read.setWorkFlowStageId(review.getId());
    read.setApprovalKind(ALL_APPROVE);
    // The Read task gives ann read access to the file; the nulls stand for arguments this test
    // does not use.
    WorkflowTaskManagerFactory.getInstance().saveTask(read, Arrays.asList(ann.getId()), null, null,
                                                      Arrays.asList(readableFile(path)));
    WorkflowFileTask publish = new WorkflowFileTask();
    publish.setWorkFlowStageId(review.getId());
    // A file task for carl in the same stage grants read access to the same file.
    WorkflowTaskManagerFactory.getInstance().saveFileTask(publish, Arrays.asList(carl.getId()),
                                                          Arrays.asList(readableFile(path)));
    WorkflowTestData.task(WorkflowTestData.stage(def, "Final", 0), "Sign", ALL_APPROVE, false, owner);
    // The stored file reference reads back as the base name "draft.txt", not the full location.
    assertEquals("draft.txt", WorkflowTaskManagerFactory.getInstance().getFullTaskByTaskId(read.getId()).getFiles().get(0)
        .getFileEntryPath());
    // Before the workflow starts, no assignee can read the file.
    assertEquals("false,false", readable(path, ann, bob));

    Workflow wf = WorkflowTestData.start(def, owner);
    assertEquals("draft.txt", docs.loadFile(path).getBaseName());
    // Once started, ann through Read and carl through the file task can read it; bob, with no task
    // in Review, cannot.
    assertEquals("true,true,false", readable(path, ann, carl, bob));
    WorkflowTestData.answer(wf, "Read", ann, SUCCESS);
    // Ann's answer ends her access with her task, while carl's file-task access remains.
    assertEquals("false,true,false", readable(path, ann, carl, bob));
  }

  private static WorkflowFile readableFile(String path)
  {
    // The path is stored as the entry id with read allowed, which is what grants assignees read
    // access.
    WorkflowFile file = new WorkflowFile();
    file.setFileEntryId(path);
    file.setAllowRead(true);
    return file;
  }

  /** Whether each user can read the file, each in a request of its own. */
  private static String readable(String path, User... users) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    for (User user : users)
    {
      TestHostData.enter(user, null);
      // Each user gets a fresh context, released before leaving, so one user's access is never
      // checked under another's context.
      Context ctx = BridelinContextUtil.getContext();
      try
      {
        // A lookup that throws either read exception counts as false; any other exception fails
        // the test.
        BridelinFileSystemUtil.findFileSystemEntryByRequest(path, ctx);
        sb.append(sb.length() > 0 ? "," : "").append(true);
      }
      catch (EntryReadException | FileSystemException e)
      {
        sb.append(sb.length() > 0 ? "," : "").append(false);
      }
      finally
      {
        BridelinContextUtil.releaseContext(ctx);
        TestHostData.leave();
      }
    }
    return sb.toString();
  }

  private void assertRefused(Workflow wf, String what)
  {
    try
    {
      // Only start is ever attempted; what serves only to label the failure message.
      mgr.start(wf.getId());
      // This AssertionError is not a WorkflowException, so the catch below lets it through and
      // fails the test.
      throw new AssertionError(what + " was not refused");
    }
    catch (WorkflowException e)
    {
      // refused
    }
  }
}

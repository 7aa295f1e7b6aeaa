/*
 * Integration tests for running workflows: instantiating them from definitions, editing and
 * starting them, answering and overriding tasks, mail subscriptions, listing by sender and
 * receiver, and copying and reordering stages. Every test enters a session as a fresh `owner`,
 * builds a definition through `WorkflowTestData` and instantiates or starts it. It then checks
 * state strings or id lists against expected values. The `mails` helper reads the mail files
 * written to the configured mail directory after a given moment, so the notification test can
 * check which users received which subjects.
 */
package blackboard.cms.workflowengine.service;

import static blackboard.cms.workflowengine.WorkflowTask.ApprovalKind.ALL_APPROVE;
import static blackboard.cms.workflowengine.WorkflowTask.ApprovalKind.ANY_APPROVE;
import static blackboard.cms.workflowengine.WorkflowTask.Status.FAILURE;
import static blackboard.cms.workflowengine.WorkflowTask.Status.SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.cms.TestCourseContent;
import blackboard.cms.TestHostData;
import blackboard.cms.personalsettings.PersonalSettingsManager;
import blackboard.cms.workflowengine.ActiveWorkflowsView;
import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowDefinition;
import blackboard.cms.workflowengine.WorkflowException;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowStageFull;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WorkflowManagerTest
{
  private User owner;
  private User ann;
  /**
   * One workflow manager from the factory serves every test method of this instance.
   */
  private final WorkflowManager mgr = WorkflowManagerFactory.getInstance();

  @Before
  public void enter() throws Exception
  {
    owner = TestHostData.user("wfmgr", "NONE");
    ann = TestHostData.user("wfmgr", "NONE");
    // Each test gets fresh users, and calls run as `owner` unless a test switches the session
    // itself.
    TestHostData.enter(owner, null);
  }

  @After
  public void leave()
  {
    TestHostData.leave();
  }

  @Test
  public void runsAWorkflowOfADefinitionFromItsStartToItsEnd() throws Exception
  {
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Review of the syllabus");
    WorkflowTestData.task(WorkflowTestData.stage(def, "Review", 0), "Read", ALL_APPROVE, false, ann);
    WorkflowDefinitionManager defs = WorkflowDefinitionManagerFactory.getInstance();
    Workflow wf = defs.instantiateWorkflow(defs.find(def.getId()), owner.getId(), "Please review",
                                           Workflow.NotificationKind.ALL, null, false, null);

    Workflow loaded = mgr.get(wf.getId());
    // An instantiated workflow is INACTIVE until `start` is called, is not a definition, and keeps
    // the comment given at instantiation.
    assertEquals("Review of the syllabus|Please review|INACTIVE|1|false", loaded.getTitle() + "|" + loaded.getComments()
        + "|" + loaded.getStatus() + "|" + loaded.getStageCount() + "|" + loaded.isDefinition());
    loaded.setTitle("Review of the new syllabus");
    mgr.save(loaded);
    // The workflow appears in `list` but not in the definition manager's `findAll`, so workflows
    // and definitions are listed apart.
    assertEquals(1, count(mgr.list(), wf.getId()));
    assertEquals(0, count(defs.findAll(), wf.getId()));

    mgr.start(wf.getId());
    Id read = WorkflowTestData.task(wf, "Read").getId();
    mgr.updateTaskStatus(wf.getId(), read, ann.getId(), SUCCESS, null);
    // Once `ann` approves the only task, its only stage is complete and so is the whole workflow.
    assertEquals("COMPLETE | Review COMPLETE Read SUCCESS(SUCCESS)", WorkflowTestData.state(wf));

    mgr.delete(wf.getId());
    assertNull(mgr.get(wf.getId()));
    // After `delete`, exactly one assignment row remains for `ann`, and that row belongs to the
    // definition's task.
    assertEquals("the definition's assignment only", "1", TestCourseContent.query(
        "select count(*) from wkflow_assgnmnt where users_pk1 = " + TestCourseContent.pk1(ann.getId())));
    assertEquals(0, count(mgr.list(), wf.getId()));
  }

  @Test
  public void mailsEachSubscriberTheEventsOfItsKindUnlessOptedOut() throws Exception
  {
    User bob = TestHostData.user("wfmgr", "NONE");
    User carl = TestHostData.user("wfmgr", "NONE");
    // The opt-out call takes no user, so the session is switched to `bob` for it and then back to
    // `owner`.
    TestHostData.leave();
    TestHostData.enter(bob, null);
    PersonalSettingsManager.getInstance().setWorklfowNotificationsOptOut(true);
    TestHostData.leave();
    TestHostData.enter(owner, null);
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Mailed");
    // `bob` is assigned in the first stage but has opted out, so he is expected to receive no mail
    // even though he is assigned.
    WorkflowTestData.task(WorkflowTestData.stage(def, "Draft", 0), "Write", ANY_APPROVE, false, ann, bob);
    WorkflowTestData.task(WorkflowTestData.stage(def, "Review", 0), "Read", ALL_APPROVE, false, ann);
    WorkflowDefinitionManager defs = WorkflowDefinitionManagerFactory.getInstance();
    Workflow wf = defs.instantiateWorkflow(defs.find(def.getId()), owner.getId(), "", Workflow.NotificationKind.TERMINUS,
                                           null, false, null);
    // `carl` is not assigned to anything and gets mail only through this ALL subscription.
    mgr.setSubscriptions(Workflow.NotificationKind.ALL, carl.getId(), Arrays.asList(wf.getId()));
    // Assigned users report ACTIVITY, while `owner` reports the TERMINUS kind given at
    // instantiation. Only `carl` appears as a stored subscriber.
    assertEquals(Workflow.NotificationKind.ACTIVITY, mgr.getRequestedNotificationKind(wf.getId(), bob.getId()));
    assertEquals(Workflow.NotificationKind.TERMINUS, mgr.getRequestedNotificationKind(wf.getId(), owner.getId()));
    assertEquals(Arrays.asList(carl.getId()), subscribers(mgr.getSubscriptions(wf.getId())));
    // Allows a one-second margin so that mail files written at the same moment are not skipped by
    // the `lastModified` check in `mails`.
    long since = System.currentTimeMillis() - 1000;

    mgr.start(wf.getId());
    // `ann` approves Write and fails Read; the owner's override then turns Read to SUCCESS, which
    // completes the workflow.
    WorkflowTestData.answer(wf, "Write", ann, SUCCESS);
    WorkflowTestData.answer(wf, "Read", ann, FAILURE);
    mgr.overrideTaskStatus(wf.getId(), WorkflowTestData.task(wf, "Read").getId(), owner.getId(), SUCCESS);

    // Expected sorted mails: `ann` gets one mail per task she must do, and `bob` gets none. `carl`
    // gets every event: start, two new stages, stage failure and completion. `owner` with TERMINUS
    // gets only the stage failure and completion.
    assertEquals("[ann: New workflow stage: Mailed (task Read), ann: New workflow stage: Mailed (task Write), "
                 + "carl: New workflow stage: Mailed, carl: New workflow stage: Mailed, carl: Workflow complete: Mailed, "
                 + "carl: Workflow stage failed: Mailed, carl: Workflow started: Mailed, "
                 + "owner: Workflow complete: Mailed, owner: Workflow stage failed: Mailed]",
                 mails(since, new User[] { owner, ann, bob, carl }, "owner", "ann", "bob", "carl").toString());

    // Setting NONE removes the subscription row rather than storing a NONE entry.
    mgr.setSubscriptions(Workflow.NotificationKind.NONE, carl.getId(), Arrays.asList(wf.getId()));
    assertEquals(Workflow.NotificationKind.NONE, mgr.getRequestedNotificationKind(wf.getId(), carl.getId()));
    assertEquals(0, mgr.getSubscriptions(wf.getId()).size());
  }

  @Test
  public void listsTheWorkflowsAUserSentOrReceived() throws Exception
  {
    User bob = TestHostData.user("wfmgr", "NONE");
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Listed");
    WorkflowTestData.task(WorkflowTestData.stage(def, "Review", 0), "Read", ALL_APPROVE, false, ann);
    WorkflowTestData.task(WorkflowTestData.stage(def, "Sign", 0), "Sign", ALL_APPROVE, false, bob);
    // Both workflows come from one definition with two stages, where `bob` signs in the second;
    // `stopped` is stopped right after it starts.
    Workflow running = WorkflowTestData.start(def, owner);
    Workflow stopped = WorkflowTestData.start(def, owner);
    mgr.stop(stopped.getId());
    WorkflowDefinition other = WorkflowTestData.definition(ann, "Ann's");
    WorkflowTestData.task(WorkflowTestData.stage(other, "Check", 0), "Check", ALL_APPROVE, false, owner);
    Workflow received = WorkflowTestData.start(other, ann);

    // The expected lists put the later-started workflows first: `received` was started last, and
    // then come `stopped` and `running`.
    assertEquals(ids(stopped, running), ids(mgr.listSent(owner.getId())));
    assertEquals(ids(received), ids(mgr.listReceived(owner.getId())));
    assertEquals(ids(received, stopped, running), ids(mgr.listReceivedAndSent(owner.getId())));
    // `bob` has a task in both of the owner's workflows, so both count as received by him even
    // though his stage has not been reached.
    assertEquals(ids(stopped, running), ids(mgr.listReceived(bob.getId())));
    // The active lists leave out the stopped workflow.
    assertEquals(ids(running), ids(mgr.listActiveSent(owner.getId())));
    assertEquals(ids(received), ids(mgr.listActiveReceived(owner.getId())));
    List<ActiveWorkflowsView> active = mgr.listActiveReceivedAndSent(owner.getId());
    assertEquals(ids(received, running), ids(active));
    ActiveWorkflowsView view = active.get(ids(active).indexOf(running.getId()));
    // `running` is expected at stage 1 of 2, starting from stage 1, with one task in its current
    // stage, notification kind ALL, and the owner's full name.
    assertEquals("1|2|1|1|ALL|" + owner.getGivenName() + " " + owner.getFamilyName(), view.getCurrentStage() + "|"
        + view.getStageCount() + "|" + view.getInitialStage() + "|" + view.getNumOfTasksInCurrentStage() + "|"
        + view.getNotificationKind() + "|" + view.getOwnerName());
    view = active.get(ids(active).indexOf(received.getId()));
    // As an assignee of `received`, `owner` is expected to see ACTIVITY.
    assertEquals(Workflow.NotificationKind.ACTIVITY, view.getNotificationKind());
  }

  @Test
  public void copiesAWorkflowAndMovesOrRemovesTheStagesNotYetReached() throws Exception
  {
    WorkflowDefinition def = WorkflowTestData.definition(owner, "Stages");
    for (String title : new String[] { "A", "B", "C", "D" })
    {
      WorkflowTestData.task(WorkflowTestData.stage(def, title, 0), "Task " + title, ALL_APPROVE, false, ann);
    }
    WorkflowDefinitionManager defs = WorkflowDefinitionManagerFactory.getInstance();
    Workflow wf = defs.instantiateWorkflow(defs.find(def.getId()), owner.getId(), "", Workflow.NotificationKind.NONE, null,
                                           false, null);
    // The copy is taken before the original starts, and it stays INACTIVE with every stage
    // NOT_STARTED while the original runs.
    Workflow copy = mgr.copy(wf.getId());
    mgr.start(wf.getId());
    assertEquals("INACTIVE | A NOT_STARTED Task A NONE(NONE) | B NOT_STARTED Task B NONE(NONE) | C NOT_STARTED Task C "
                 + "NONE(NONE) | D NOT_STARTED Task D NONE(NONE)", WorkflowTestData.state(copy));

    // After Task A is approved the current stage is B, so only C and D can still be moved.
    WorkflowTestData.answer(wf, "Task A", ann, SUCCESS);
    mgr.reorderStage(wf.getId(), stage(wf, "D").getId(), 3);
    assertEquals("A,B,D,C", titles(wf));
    mgr.reorderStage(wf.getId(), stage(wf, "C").getId(), 3);
    assertEquals("A,B,C,D", titles(wf));
    for (String moved : new String[] { "A", "B" })
    {
      try
      {
        // Moving A to 3 and moving B to 1 must both throw `WorkflowException`; if no exception is
        // thrown, the `AssertionError` is not caught here and fails the test.
        mgr.reorderStage(wf.getId(), stage(wf, moved).getId(), moved.equals("A") ? 3 : 1);
        throw new AssertionError("moved stage " + moved);
      }
      catch (WorkflowException e)
      {
        // stages up to the current one stay in place
      }
    }
    // Removing the stage C not yet reached renumbers D to 3, which the check in `titles` confirms,
    // and approving B and D then completes the workflow.
    mgr.removeStage(wf.getId(), stage(wf, "C").getId());
    assertEquals("A,B,D", titles(wf));
    WorkflowTestData.answer(wf, "Task B", ann, SUCCESS);
    WorkflowTestData.answer(wf, "Task D", ann, SUCCESS);
    assertEquals(Workflow.Status.COMPLETE, mgr.get(wf.getId()).getStatus());
  }

  private static WorkflowStage stage(Workflow wf, String title)
  {
    // Returns the first stage with a matching title and fails the test if none matches.
    for (WorkflowStage stage : WorkflowManagerFactory.getInstance().getStages(wf.getId()))
    {
      if (stage.getTitle().equals(title))
      {
        return stage;
      }
    }
    throw new AssertionError("no stage " + title);
  }

  private static String titles(Workflow wf)
  {
    StringBuilder sb = new StringBuilder();
    for (WorkflowStageFull stage : WorkflowManagerFactory.getInstance().getStagesFull(wf.getId()))
    {
      sb.append(sb.length() > 0 ? "," : "").append(stage.getTitle());
      // Checks that each stage's number equals its 1-based position, so a gap left by a reorder or
      // removal fails the test. For example, the third title appended splits into 3 parts, so its
      // stage number must be 3.
      assertEquals(sb.toString().split(",").length, stage.getStageNumber());
    }
    return sb.toString();
  }

  private static int count(List<? extends WorkflowDefinition> list, Id id)
  {
    // Returns 1 if the id is present, and also 1 if it appears more than once, else 0.
    return ids(list).indexOf(id) >= 0 ? 1 : 0;
  }

  private static List<Id> ids(List<? extends WorkflowDefinition> list)
  {
    List<Id> ids = new ArrayList<Id>();
    for (WorkflowDefinition wf : list)
    {
      ids.add(wf.getId());
    }
    return ids;
  }

  private static List<Id> ids(Workflow... workflows)
  {
    // Passing `List<Workflow>` to the list overload compiles because `Workflow` is used as a
    // `WorkflowDefinition` there.
    return ids(Arrays.asList(workflows));
  }

  private static List<Id> subscribers(List<WorkflowSubscription> subscriptions)
  {
    List<Id> ids = new ArrayList<Id>();
    for (WorkflowSubscription s : subscriptions)
    {
      ids.add(s.getUserId());
    }
    return ids;
  }

  /** The mails written since the time to the users, sorted: "name: subject" and the task a mail names. */
  private static List<String> mails(long since, User[] users, String... names) throws Exception
  {
    // The directory comes from the `bbconfig.mail.dir` property, with "data/mail" as the default.
    File dir = new File(ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.mail.dir", "data/mail"));
    File[] files = dir.listFiles();
    List<String> mails = new ArrayList<String>();
    for (File file : files)
    {
      if (file.lastModified() < since)
      {
        continue;
      }
      String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
      for (int i = 0; i < users.length; i++)
      {
        // A mail is matched to a user by an exact "To:" header line, and one file can match more
        // than one user.
        if (text.contains("\nTo: " + users[i].getEmailAddress() + "\n"))
        {
          // 10 skips "\n" plus "Subject: ", so the subject runs from there to the end of that
          // line.
          int subject = text.indexOf("\nSubject: ") + 10;
          int task = text.indexOf("The task ");
          // 9 is the length of "The task ", so "The task Read is ready" yields " (task Read)"; a
          // mail without that text gets no suffix.
          mails.add(names[i] + ": " + text.substring(subject, text.indexOf('\n', subject))
                    + (task < 0 ? "" : " (task " + text.substring(task + 9, text.indexOf(" is ready", task)) + ")"));
        }
      }
    }
    // Sorting makes the result independent of the order in which the directory lists its files.
    Collections.sort(mails);
    return mails;
  }
}

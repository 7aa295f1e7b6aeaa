package blackboard.cms.workflowengine.service;

import static blackboard.cms.workflowengine.WorkflowTask.ApprovalKind.ALL_APPROVE;
import static blackboard.cms.workflowengine.WorkflowTask.ApprovalKind.ANY_APPROVE;
import static blackboard.cms.workflowengine.WorkflowTask.Status.SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.base.FormattedText;
import blackboard.cms.TestHostData;
import blackboard.cms.workflowengine.UserTaskInfo;
import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowAssignment;
import blackboard.cms.workflowengine.WorkflowComment;
import blackboard.cms.workflowengine.WorkflowDefinition;
import blackboard.cms.workflowengine.WorkflowFile;
import blackboard.cms.workflowengine.WorkflowFileTask;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.WorkflowTaskFull;
import blackboard.data.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WorkflowTaskManagerTest
{
  private User owner;
  private User ann;
  private User bob;
  /**
   * JUnit 4 builds a new test instance for each test method, so this field is looked up again for
   * every test.
   */
  private final WorkflowTaskManager tasks = WorkflowTaskManagerFactory.getInstance();

  @Before
  public void enter() throws Exception
  {
    // All three users are created with the same arguments. The tests still rely on them being
    // distinct users with their own ids and user names.
    owner = TestHostData.user("wftask", "NONE");
    ann = TestHostData.user("wftask", "NONE");
    bob = TestHostData.user("wftask", "NONE");
    TestHostData.enter(owner, null);
  }

  @After
  public void leave()
  {
    TestHostData.leave();
  }

  @Test
  public void savesTasksWithTheirAssignmentsAndComments() throws Exception
  {
    WorkflowStage stage = WorkflowTestData.stage(WorkflowTestData.definition(owner, "Tasks"), "Review", 0);
    // "Read" needs both ann and bob to approve, while "Sign" is an optional any-approve task for
    // owner. The second task lets the stage listings show that renaming and removal touch only
    // "Read".
    WorkflowTaskFull task = WorkflowTestData.task(stage, "Read", ALL_APPROVE, false, ann, bob);
    WorkflowTestData.task(stage, "Sign", ANY_APPROVE, true, owner);

    WorkflowTaskFull loaded = tasks.getFullTaskByTaskId(task.getId());
    // The assignments come back in the order the users were passed to saveTask: index 0 is ann and
    // index 1 is bob.
    assertEquals("Read|ALL_APPROVE|false|" + ann.getUserName() + ":Ann " + ann.getFamilyName() + "," + bob.getUserName(),
                 loaded.getTitle() + "|" + loaded.getApprovalKind() + "|" + loaded.isOptional() + "|"
                 + loaded.getAssignments().get(0).getUserName() + ":" + loaded.getAssignments().get(0).getUserFullName()
                 + "," + loaded.getAssignments().get(1).getUserName());
    loaded.setTitle("Read it");
    // Saving with the list [owner] replaces the assignments instead of adding to them, because the
    // next assertions expect a single assignment, owner's. The last three arguments are left null.
    tasks.saveTask(loaded, Arrays.asList(owner.getId()), null, null, null);
    assertEquals("Read it|" + owner.getId(), tasks.get(task.getId()).getTitle() + "|"
        + tasks.getAssignments(task.getId()).get(0).getUserId());
    assertEquals(1, tasks.getAssignments(task.getId()).size());
    // getCopyName builds on the current title, so "Read it" gives "Read it (1)".
    assertEquals("Read it (1)", tasks.getCopyName(tasks.get(task.getId())));
    assertEquals("[Read it, Sign]", titles(WorkflowStageManagerFactory.getInstance().getTasks(stage.getId())));

    WorkflowComment first = comment(task, ann, "Looks good");
    WorkflowComment second = comment(task, bob, "Typo on page 2");
    assertEquals("Looks good|Ann " + ann.getFamilyName(), tasks.getCommentById(first.getId()).getText().getText() + "|"
        + tasks.getCommentById(first.getId()).getUserName());
    assertEquals(2, tasks.getComments(task.getId()).size());
    tasks.removeComment(first.getId());
    assertNull(tasks.getCommentById(first.getId()));
    // Once the first comment is removed, the second is the only one left, so it sits at index 0.
    assertEquals(second.getId(), tasks.getComments(task.getId()).get(0).getId());

    WorkflowAssignment extra = new WorkflowAssignment();
    extra.setTaskId(task.getId());
    extra.setUserId(ann.getId());
    // saveAssignment must set the id on the object it is given, because extra.getId() is used
    // below. The count goes from 1 to 2, and deleting by that id brings it back to 1.
    tasks.saveAssignment(extra);
    assertEquals(2, tasks.getAssignments(task.getId()).size());
    tasks.deleteAssignmentById(extra.getId());
    assertEquals(1, tasks.getAssignments(task.getId()).size());

    // Removing the task through the stage manager deletes the task itself, not just its link to
    // the stage, so get returns null.
    WorkflowStageManagerFactory.getInstance().removeTask(stage.getId(), task.getId());
    assertNull(tasks.get(task.getId()));
    assertEquals("[Sign]", titles(WorkflowStageManagerFactory.getInstance().getTasks(stage.getId())));
  }

  @Test
  public void keepsFilePermissionTasksApartFromTheOtherTasks() throws Exception
  {
    WorkflowStage stage = WorkflowTestData.stage(WorkflowTestData.definition(owner, "Files"), "Publish", 0);
    WorkflowTestData.task(stage, "Read", ALL_APPROVE, false, ann);
    WorkflowFileTask fileTask = new WorkflowFileTask();
    fileTask.setWorkFlowStageId(stage.getId());
    WorkflowFile file = new WorkflowFile();
    file.setFileEntryId("/users/" + ann.getUserName() + "/report.doc");
    file.setFileEntryPath("report.doc");
    file.setAllowRead(true);
    // The file task gets two assignees and one file that is readable but not writable, so the
    // check below expects allowWrite to read back as false.
    tasks.saveFileTask(fileTask, Arrays.asList(ann.getId(), bob.getId()), Arrays.asList(file));

    WorkflowFileTask loaded = tasks.getFileTaskByTaskId(fileTask.getId());
    assertEquals(WorkflowFileTask.Type.FILETASK, loaded.getType());
    assertEquals(2, loaded.getAssignments().size());
    assertEquals("report.doc|true|false", loaded.getFiles().get(0).getFileEntryPath() + "|"
        + loaded.getFiles().get(0).getAllowRead() + "|" + loaded.getFiles().get(0).getAllowWrite());
    // The stage lists file tasks apart from the other tasks: getFileTasks finds the one file task,
    // and getTasks shows only "Read".
    assertEquals(1, WorkflowStageManagerFactory.getInstance().getFileTasks(stage.getId()).size());
    assertEquals("[Read]", titles(WorkflowStageManagerFactory.getInstance().getTasks(stage.getId())));
    // detachCSItem takes the id of the file record, not of the task, and leaves the task with no
    // files.
    tasks.detachCSItem(loaded.getFiles().get(0).getId());
    assertEquals(0, tasks.getFileTask(fileTask.getId()).getFiles().size());
  }

  @Test
  public void listsTheTasksOfAUserByTheirStatus() throws Exception
  {
    WorkflowDefinition def = WorkflowTestData.definition(owner, "To do");
    // Each of the three stages holds one task assigned to ann, so the stage numbers run 1, 2 and
    // 3.
    WorkflowTestData.task(WorkflowTestData.stage(def, "One", 0), "First", ALL_APPROVE, false, ann);
    WorkflowTestData.task(WorkflowTestData.stage(def, "Two", 0), "Second", ALL_APPROVE, false, ann);
    WorkflowTestData.task(WorkflowTestData.stage(def, "Three", 0), "Third", ALL_APPROVE, false, ann);
    Workflow wf = WorkflowTestData.start(def, owner);
    WorkflowDefinitionManager defs = WorkflowDefinitionManagerFactory.getInstance();
    // This second workflow of the same definition passes false as the sixth argument, where
    // start() passes true.
    defs.instantiateWorkflow(defs.find(def.getId()), owner.getId(), "", Workflow.NotificationKind.NONE, null, false, null);
    WorkflowTestData.answer(wf, "First", ann, SUCCESS);

    // Ann's SUCCESS on "First" moves wf to stage 2. The result reads "First SUCCESS 1/2", "Second
    // INPROGRESS 2/2" and "Third NONE 3/2", each "of 3" stages.
    assertEquals("[First SUCCESS 1/2 of 3, Second INPROGRESS 2/2 of 3, Third NONE 3/2 of 3]",
                 todo(tasks.getTasksByUserId(ann.getId())));
    // The expected results tie the three flags to status NONE, INPROGRESS and SUCCESS in that
    // order: (true,false,false) gives only Third, and (true,false,true) gives Third and First.
    assertEquals("[Third NONE 3/2 of 3]", todo(tasks.getTasksByUserIdandTaskStatus(ann.getId(), true, false, false)));
    assertEquals("[Second INPROGRESS 2/2 of 3]", todo(tasks.getTasksByUserIdandTaskStatus(ann.getId(), false, true, false)));
    assertEquals("[First SUCCESS 1/2 of 3, Third NONE 3/2 of 3]",
                 todo(tasks.getTasksByUserIdandTaskStatus(ann.getId(), true, false, true)));
    // Bob has no assignments, so the list is empty and prints as "[]".
    assertEquals("[]", todo(tasks.getTasksByUserId(bob.getId())));
  }

  /**
   * Formats each entry as "title status stage/current of count" and sorts them, so equal lines
   * collapse into one.
   */
  private static String todo(List<UserTaskInfo> infos)
  {
    TreeSet<String> todo = new TreeSet<String>();
    for (UserTaskInfo info : infos)
    {
      todo.add(info.getTaskTitle() + " " + info.getTaskStatus() + " " + info.getStageNumber() + "/" + info.getCurrentStage()
               + " of " + info.getstageCount());
    }
    return todo.toString();
  }

  /**
   * Saves a plain-text comment with status NONE, posted now. The returned object carries the id
   * that saveComment gave it.
   */
  private WorkflowComment comment(WorkflowTask task, User user, String text)
  {
    WorkflowComment c = new WorkflowComment();
    c.setWorkflowTaskId(task.getId());
    c.setUserId(user.getId());
    c.setSubject("Comment");
    c.setStatus(WorkflowTask.Status.NONE);
    c.setText(new FormattedText(text, FormattedText.Type.PLAIN_TEXT));
    c.setDatePosted(Calendar.getInstance());
    tasks.saveComment(c);
    return c;
  }

  /**
   * Sorts the titles into a set, so the comparison ignores order and collapses duplicate titles.
   */
  private static String titles(List<WorkflowTask> list)
  {
    List<String> titles = new ArrayList<String>();
    for (WorkflowTask t : list)
    {
      titles.add(t.getTitle());
    }
    return new TreeSet<String>(titles).toString();
  }
}

package blackboard.cms.workflowengine.service;

import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowAssignment;
import blackboard.cms.workflowengine.WorkflowDefinition;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowStageFull;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.WorkflowTaskFull;
import blackboard.data.user.User;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.List;

/** Workflow definitions the workflow tests start from, and a short picture of a workflow's state. */
final class WorkflowTestData
{
  private WorkflowTestData()
  {
  }

  static WorkflowDefinition definition(User owner, String title)
  {
    WorkflowDefinition def = new WorkflowDefinition();
    def.setTitle(title);
    // Unshared and owned by the given user. The callers use the returned definition's id, which
    // save is expected to set.
    def.setOwnerId(owner.getId());
    def.setSharingKind(WorkflowDefinition.SharingKind.NO_SHARING);
    WorkflowDefinitionManagerFactory.getInstance().save(def);
    return def;
  }

  /** A stage added after the definition's last one; failureStage 0: none. */
  static WorkflowStage stage(WorkflowDefinition def, String title, int failureStage)
  {
    WorkflowStage stage = new WorkflowStage();
    stage.setTitle(title);
    stage.setFailureStageNumber(failureStage);
    WorkflowDefinitionManagerFactory.getInstance().saveStage(def.getId(), stage);
    return stage;
  }

  static WorkflowTaskFull task(WorkflowStage stage, String title, WorkflowTask.ApprovalKind kind, boolean optional,
                               User... assignees)
  {
    WorkflowTaskFull task = new WorkflowTaskFull();
    task.setTitle(title);
    task.setWorkFlowStageId(stage.getId());
    task.setApprovalKind(kind);
    task.setOptional(optional);
    List<Id> users = new ArrayList<Id>();
    // Assignees are kept in the order given; with none, the task has no assignments.
    for (User user : assignees)
    {
      users.add(user.getId());
    }
    WorkflowTaskManagerFactory.getInstance().saveTask(task, users, null, null, null);
    return task;
  }

  /** A workflow of the definition, started at once. */
  static Workflow start(WorkflowDefinition def, User owner)
  {
    WorkflowDefinitionManager defs = WorkflowDefinitionManagerFactory.getInstance();
    return defs.instantiateWorkflow(defs.find(def.getId()), owner.getId(), "Please review",
                                    Workflow.NotificationKind.ALL, null, true, null);
  }

  /** The user sets his or her assignment of the workflow's task with the title to the status. */
  static void answer(Workflow wf, String task, User user, WorkflowTask.Status status) throws Exception
  {
    // The id passed is the workflow's own task, found by title, not the definition's task.
    WorkflowManagerFactory.getInstance().updateTaskStatus(wf.getId(), task(wf, task).getId(), user.getId(), status, null);
  }

  /** The task of the workflow with the title. */
  static WorkflowTask task(Workflow wf, String title)
  {
    for (WorkflowStageFull stage : WorkflowManagerFactory.getInstance().getStagesFull(wf.getId()))
    {
      for (WorkflowTaskFull task : stage.getTasks())
      {
        // The first task with the title wins, so titles should differ within a workflow.
        if (task.getTitle().equals(title))
        {
          return task;
        }
      }
    }
    // With no such task the test fails here instead of going on with null.
    throw new AssertionError("no task " + title);
  }

  /**
   * The workflow's status, then each stage: title, status, "*" when active, and its tasks with their status and the
   * status of each assignment, e.g. "STARTED | Review IN_PROGRESS* Read INPROGRESS(SUCCESS,NONE) | Publish ...".
   */
  static String state(Workflow wf)
  {
    WorkflowManager mgr = WorkflowManagerFactory.getInstance();
    // The workflow is read again so that its status is the current one, not the one of wf.
    StringBuilder sb = new StringBuilder(String.valueOf(mgr.get(wf.getId()).getStatus()));
    for (WorkflowStageFull stage : mgr.getStagesFull(wf.getId()))
    {
      sb.append(" | ").append(stage.getTitle()).append(' ').append(stage.getStatus()).append(stage.isActive() ? "*" : "");
      for (WorkflowTaskFull task : stage.getTasks())
      {
        sb.append(' ').append(task.getTitle()).append(' ').append(task.getStatus()).append('(');
        List<WorkflowAssignment> assignments = task.getAssignments();
        for (int i = 0; i < assignments.size(); i++)
        {
          // Statuses are comma-separated, so a task without assignments shows "()".
          sb.append(i > 0 ? "," : "").append(assignments.get(i).getStatus());
        }
        sb.append(')');
      }
    }
    return sb.toString();
  }
}

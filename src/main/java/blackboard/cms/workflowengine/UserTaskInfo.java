/*
 * Holds one row of the wkflow_todo_list_vw view: a task assigned to a user, together with the
 * workflow it belongs to, the stage figures and the workflow's status labels. The fields are
 * filled through the @Column annotations. @RefersTo ties the id columns to Workflow, WorkflowTask,
 * User and WorkflowAssignment records. Apart from plain accessors, the only derived value is
 * isTaskOverdue, which compares the task deadline with the current time.
 */
package blackboard.cms.workflowengine;

import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

@Table(value = "wkflow_todo_list_vw")
public class UserTaskInfo
{
  public static final DataType DATA_TYPE = new DataType(UserTaskInfo.class);

  @Column(value = "workflow_title", def = "workflowTitle", multiByte = true)
  private String _workflowTitle;

  @Column(value = "workflow_status", def = "workflowStatus")
  private Workflow.Status _workflowStatus;

  @Column(value = "workflow_id", def = "workflowId")
  @RefersTo(Workflow.class)
  private Id _workflowId;

  /**
   * Failure, success and in-progress labels arrive with each task row, read from the failure_lbl,
   * success_lbl and inprogress_lbl columns.
   */
  @Column(value = "failure_lbl", def = "failureLabel")
  private String _failureLabel;

  @Column(value = "success_lbl", def = "successLabel")
  private String _successLabel;

  @Column(value = "inprogress_lbl", def = "inProgressLabel")
  private String _inProgressLabel;

  /**
   * Three separate stage columns are read: stage_number here, and current_stage and stage_count
   * further down. The class stores them as given and checks no relation among them.
   */
  @Column(value = "stage_number", def = "stageNumber")
  private int _stageNumber;

  /**
   * Called the due date in code but mapped from task_deadline. A null here means no deadline,
   * which isTaskOverdue treats as not overdue.
   */
  @Column(value = "task_deadline", def = "taskDeadline")
  private Calendar _taskDueDate;

  @Column(value = "task_status", def = "taskStatus")
  private WorkflowTask.Status _taskStatus;

  @Column(value = "task_title", def = "taskTitle", multiByte = true)
  private String _taskTitle;

  @Column(value = "task_id", def = "taskId")
  @RefersTo(WorkflowTask.class)
  private Id _taskId;

  /**
   * Primitive fields such as this flag and the int stage fields hold false or 0 until the mapper
   * or a setter gives them a value.
   */
  @Column(value = "is_task_optional", def = "isTaskOptional")
  private boolean _isTaskOptional;

  @Column(value = "current_stage", def = "currentStage")
  private int _currentStage;

  @Column(value = "stage_count", def = "stageCount")
  private int _stageCount;

  /**
   * Ids of the user the task is assigned to and of the WorkflowAssignment row that links that user
   * to the task.
   */
  @Column(value = "assigned_user_id", def = "assignedUserId")
  @RefersTo(User.class)
  private Id _assignedUserId;

  @Column(value = "assignment_id", def = "assignmentId")
  @RefersTo(WorkflowAssignment.class)
  private Id _assignmentId;

  public int getCurrentStage()
  {
    return _currentStage;
  }

  public void setCurrentStage(int stage)
  {
    this._currentStage = stage;
  }

  public int getstageCount()
  {
    return _stageCount;
  }

  public void setStageCount(int count)
  {
    this._stageCount = count;
  }

  public Calendar getTaskDueDate()
  {
    return _taskDueDate;
  }

  public void setTaskDueDate(Calendar dueDate)
  {
    _taskDueDate = dueDate;
  }

  public WorkflowTask.Status getTaskStatus()
  {
    return _taskStatus;
  }

  public void setTaskStatus(WorkflowTask.Status status)
  {
    _taskStatus = status;
  }

  public String getTaskTitle()
  {
    return _taskTitle;
  }

  public void setTaskTitle(String title)
  {
    _taskTitle = title;
  }

  public Id getTaskId()
  {
    return _taskId;
  }

  public void setTaskId(Id taskId)
  {
    _taskId = taskId;
  }

  public Workflow.Status getWorkflowStatus()
  {
    return _workflowStatus;
  }

  public void setWorkflowStatus(Workflow.Status status)
  {
    _workflowStatus = status;
  }

  public String getWorkflowTitle()
  {
    return _workflowTitle;
  }

  public void setWorkflowTitle(String title)
  {
    _workflowTitle = title;
  }

  public boolean isTaskOptional()
  {
    return _isTaskOptional;
  }

  public void setTaskOptional(boolean isTaskOptional)
  {
    this._isTaskOptional = isTaskOptional;
  }

  public Id getAssignedUserId()
  {
    return _assignedUserId;
  }

  public void setAssignedUserId(Id assignedUserId)
  {
    this._assignedUserId = assignedUserId;
  }

  public Id getAssignmentId()
  {
    return _assignmentId;
  }

  public void setAssignmentId(Id assignmentId)
  {
    this._assignmentId = assignmentId;
  }

  /**
   * True only when a deadline is set and lies strictly before the moment of the call. A task due
   * yesterday gives compareTo < 0 and so true, while one due tomorrow, or with a null deadline,
   * gives false. The answer depends on the clock, so it can change between calls on the same
   * object.
   */
  public boolean isTaskOverdue()
  {
    return (_taskDueDate != null && _taskDueDate.compareTo(Calendar.getInstance()) < 0);
  }

  public Id getWorkflowId()
  {
    return _workflowId;
  }

  public void setWorkflowId(Id workflowId)
  {
    _workflowId = workflowId;
  }

  public String getFailureLabel()
  {
    return _failureLabel;
  }

  public void setFailureLabel(String label)
  {
    _failureLabel = label;
  }

  public String getInProgressLabel()
  {
    return _inProgressLabel;
  }

  public void setInProgressLabel(String progressLabel)
  {
    _inProgressLabel = progressLabel;
  }

  public int getStageNumber()
  {
    return _stageNumber;
  }

  public void setStageNumber(int number)
  {
    _stageNumber = number;
  }

  public String getSuccessLabel()
  {
    return _successLabel;
  }

  public void setSuccessLabel(String label)
  {
    _successLabel = label;
  }

}

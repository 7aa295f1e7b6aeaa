/*
 * Property names for the UserTaskInfo mapping, used as keys when UserTaskInfoDAO builds its query
 * criteria.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.data.BbObjectDef;

public abstract interface UserTaskInfoDef
  extends BbObjectDef
{
  public static final String WORKFLOW_TITLE = "workflowTitle";
  public static final String WORKFLOW_STATUS = "workflowStatus";
  public static final String TASK_TITLE = "taskTitle";
  public static final String TASK_DEADLINE = "taskDeadline";
  /**
   * Filtered with an IN list of WorkflowTask.Status values by loadByUserIdAndTaskStatus.
   */
  public static final String TASK_STATUS = "taskStatus";
  public static final String TASK_ID = "taskId";
  public static final String IS_TASK_OPTIONAL = "isTaskOptional";
  public static final String CURRENT_STAGE = "currentStage";
  public static final String STAGE_COUNT = "stageCount";

  
  /**
   * Both UserTaskInfoDAO loaders filter on this property with the user Id they are given.
   */
  public static final String ASSIGNED_USER_ID = "assignedUserId";
  public static final String ASSIGNMENT_ID = "assignmentId";
  public static final String WORKFLOW_ID = "workflowId";
  public static final String FAILURE_LABEL = "failureLabel";
  public static final String INPROGRESS_LABEL = "inProgressLabel";
  public static final String SUCCESS_LABEL = "successLabel";
  public static final String STAGE_NUMBER = "stageNumber";

  
}

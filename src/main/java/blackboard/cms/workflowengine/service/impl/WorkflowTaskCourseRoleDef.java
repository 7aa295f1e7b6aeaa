package blackboard.cms.workflowengine.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Def names used in WorkflowTaskCourseRoleDAO criteria.
 */
public abstract interface WorkflowTaskCourseRoleDef extends IdentifiableDef
{
  public static final String WORKFLOW_TASK_ID = "workflowTaskId";
  public static final String COURSE_ROLE = "courseRole";
}

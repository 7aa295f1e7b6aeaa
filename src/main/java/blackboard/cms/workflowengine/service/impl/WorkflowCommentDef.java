/*
 * Property names for the WorkflowComment mapping, including the task link workflowTaskId and the
 * poster userId.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.data.IdentifiableDef;

public abstract interface WorkflowCommentDef
  extends IdentifiableDef
{
  public static final String TEXT = "text";
  public static final String DATE_POSTED = "datePosted";
  public static final String USER_ID = "userId";
  public static final String STATUS = "status";
  public static final String WORKFLOW_TASK_ID = "workflowTaskId";
  public static final String SUBJECT = "subject";
}

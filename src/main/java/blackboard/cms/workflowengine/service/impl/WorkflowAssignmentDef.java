/*
 * Property names for the WorkflowAssignment mapping; TASK_ID and USER_ID are the strings
 * WorkflowAssignmentDAO filters on.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.data.IdentifiableDef;

public abstract interface WorkflowAssignmentDef
  extends IdentifiableDef
{
  public static final String RESPONSE = "Response";
  public static final String USER_ID = "UserId";
  public static final String TASK_ID = "workflowTaskId";
  public static final String STATUS = "Status";
}

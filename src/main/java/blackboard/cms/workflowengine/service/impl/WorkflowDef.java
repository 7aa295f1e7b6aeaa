/*
 * Adds workflow instance property names to WorkflowDefinitionDef; startDate and status are the
 * names loadReadyToBeScheduled filters on.
 */
package blackboard.cms.workflowengine.service.impl;

public abstract interface WorkflowDef
  extends WorkflowDefinitionDef
{
  public static final String START_DATE = "startDate";
  public static final String END_DATE = "endDate";
  public static final String STATUS = "status";
  public static final String COMMENT = "comments";
  public static final String NOTIFICATION_KIND = "notificationKind";
}

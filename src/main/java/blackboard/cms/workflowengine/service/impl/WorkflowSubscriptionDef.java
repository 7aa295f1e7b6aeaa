/*
 * Property keys for workflow subscriptions: the workflow id, the user id and the notification
 * kind, plus the identifiable keys.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.data.IdentifiableDef;

public abstract interface WorkflowSubscriptionDef extends IdentifiableDef
{
  public static final String WORKFLOW_ID = "workflowId";
  public static final String USER_ID = "userId";
  public static final String NOTIFICATION_KIND = "notificationKind";
}

/*
 * Holds one row of the wkflow_subscription table, linking a user to a workflow with the
 * notification kind chosen for that pair. The annotations map each field to its column and mark
 * the two ids as references to User and Workflow. Instances are plain beans, filled through
 * setters after the no-argument constructor, and WorkflowManager.getSubscriptions returns them as
 * a list.
 */
package blackboard.cms.workflowengine.service;

import blackboard.cms.workflowengine.Workflow;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table(value = "wkflow_subscription")
public class WorkflowSubscription extends AbstractIdentifiable
{
  
  /**
   * Data type for ids of this class, built from the class itself.
   */
  public static final DataType DATA_TYPE = new DataType(WorkflowSubscription.class);

  @Column(value = "users_pk1", def = "userId")
  @RefersTo(User.class)
  private Id userId;
  
  @Column(value = "wkflow_pk1", def = "workflowId")
  @RefersTo(Workflow.class)
  private Id workflowId;
  
  @Column(value = "notification_kind", def = "notificationKind")
  private Workflow.NotificationKind notificationKind;

  /**
   * All three fields stay null until their setters run.
   */
  public WorkflowSubscription() {}

  /* **********************************
   *            getters                *
   ************************************/
  public Workflow.NotificationKind getNotificationKind()
  {
    return this.notificationKind;
  }

  public Id getUserId()
  {
    return this.userId;
  }

  public Id getWorkflowId()
  {
    return this.workflowId;
  }

  /* **********************************
   *            setters                *
   ************************************/

  public void setNotificationKind(Workflow.NotificationKind nk)
  {
    notificationKind = nk;
  }

  public void setUserId(Id uId)
  {
    userId = uId;
  }

  public void setWorkflowId(Id wId)
  {
    workflowId = wId;
  }

}

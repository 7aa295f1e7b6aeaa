/*
 * Links one user to one workflow task through the wkflow_assgnmnt table and tracks that user's
 * status on the task, starting at NONE. The user name and full name have no column mapping, so
 * they stay null until set. Equality and hashing use the id alone.
 */
package blackboard.cms.workflowengine;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Object representing a user to whom a workflow task is
 * assigned.
 *
 */

@Table(value = "wkflow_assgnmnt")
public class WorkflowAssignment extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(WorkflowAssignment.class);

  @Column(value = "status", def = "Status")
  private WorkflowTask.Status _status = WorkflowTask.Status.NONE;

  @Column(value = "users_pk1", def = "UserId")
  @RefersTo(User.class)
  private Id _userId;

  @Column(value = "wkflow_task_pk1", def = "workflowTaskId")
  @RefersTo(WorkflowTask.class)
  private Id _taskId;

  private String _userName;

  private String _userFullName;
  
  public WorkflowAssignment()
  {
  }

  /**
   * Builds an assignment of the same user to another task. Only the user id is taken from the
   * source, and the task id comes from the argument. Status starts again at NONE and the names
   * stay null.
   */
  public WorkflowAssignment(WorkflowAssignment assignment, Id workflowTaskId)
  {
    _userId = assignment.getUserId();
    _taskId = workflowTaskId;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id id)
  {
    _userId = id;
  }

  public Id getTaskId()
  {
    return _taskId;
  }

  public void setTaskId(Id id)
  {
    _taskId = id;
  }

  public WorkflowTask.Status getStatus()
  {
    return _status;
  }

  public void setStatus(WorkflowTask.Status _status)
  {
    this._status = _status;
  }

  public String getUserName()
  {
    return _userName;
  }

  public void setUserName(String name)
  {
    this._userName = name;
  }

  public String getUserFullName()
  {
    return _userFullName;
  }

  public void setUserFullName(String name)
  {
    this._userFullName = name;
  }

  @Override
  public boolean equals(Object o)
  {
    // Two assignments are equal when their ids match, whatever their user, task or status.
    // hashCode builds on the same id, so the two methods stay consistent.
    if (o instanceof WorkflowAssignment)
    {
      return ((WorkflowAssignment) o).getId().equals(this.getId());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(this.getId()).toHashCode();
  }

}

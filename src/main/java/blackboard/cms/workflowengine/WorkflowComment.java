/*
 * Holds one comment posted on a workflow task, mapped to the wkflow_comment table. It carries a
 * subject, formatted text, posting time, author id and a task status that starts at NONE. The
 * author's name has no column mapping and gets a value only through setUserName. Equality and
 * hashing go by id.
 */
package blackboard.cms.workflowengine;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Object representing the data contained in a comment
 * added to a workflow task.
 *
 */

@Table(value = "wkflow_comment")
public class WorkflowComment extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(WorkflowComment.class);

  /**
   * One FormattedText field spans two columns, the text itself and its format type, so both are
   * read and written together.
   */
  @Column(value =
  { "text", "text_format_type" }, def = "text", multiByte = true)
  private FormattedText _text;

  @Column(value = "date_posted", def = "datePosted")
  private Calendar _datePosted;

  @Column(value = "subject", def = "subject")
  private String _subject;

  @Column(value = "users_pk1", def = "userId")
  @RefersTo(User.class)
  private Id _userId;

  /**
   * Uses the task status type and holds NONE until it is set or loaded.
   */
  @Column(value = "status", def = "status")
  private WorkflowTask.Status _status = WorkflowTask.Status.NONE;

  @Column(value = "wkflow_task_pk1", def = "workflowTaskId")
  @RefersTo(WorkflowTask.class)
  private Id _workflowTaskId;

  private String _userName;

  public WorkflowComment()
  {
  }

  public FormattedText getText()
  {
    return _text;
  }

  public void setText(FormattedText text)
  {
    this._text = text;
  }

  public Calendar getDatePosted()
  {
    return _datePosted;
  }

  public void setDatePosted(Calendar posted)
  {
    this._datePosted = posted;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id id)
  {
    this._userId = id;
  }

  public Id getWorkflowTaskId()
  {
    return _workflowTaskId;
  }

  public void setWorkflowTaskId(Id id)
  {
    _workflowTaskId = id;
  }

  public WorkflowTask.Status getStatus()
  {
    return _status;
  }

  public void setStatus(WorkflowTask.Status _status)
  {
    this._status = _status;
  }

  @Override
  public boolean equals(Object o)
  {
    // Only ids are compared, so two comment objects with the same id are equal even if their text
    // or subject differ. hashCode uses the same id.
    if (o instanceof WorkflowComment)
    {
      return ((WorkflowComment) o).getId().equals(this.getId());
    }
    return false;
  }

  public String getSubject()
  {
    return _subject;
  }

  public void setSubject(String _subject)
  {
    this._subject = _subject;
  }

  public String getUserName()
  {
    return _userName;
  }

  public void setUserName(String name)
  {
    this._userName = name;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(this.getId()).toHashCode();
  }

}

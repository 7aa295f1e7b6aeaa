/*
 * Models a started workflow, stored in the same wkflow table as a workflow definition and told
 * apart by the definition flag, which both constructors leave false. It adds mapped start and end
 * dates, comments and a status that begins as INACTIVE. The current stage and its end date carry
 * no column mapping and are set by callers. Status, notification-kind and disposition enums sit
 * alongside, and getDisposition and isCurrentStageOverdue derive values from the current user
 * context and the clock.
 */
package blackboard.cms.workflowengine;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Calendar;

/**
 * Object representing a Workflow started from a workflow
 * definition.
 */

@Table(value = "wkflow")
public class Workflow extends WorkflowDefinition
{
  public static final DataType DATA_TYPE = new DataType(Workflow.class);
  @Column(value = "start_date", def = "startDate")
  private Calendar _startDate;

  @Column(value = "end_date", def = "endDate")
  private Calendar _endDate;

  @Column(value = "status", def = "status")
  private Status _status;

  @Column(value = "comments", def = "comments")
  private String _comments;

  private int _currentStage;

  private Calendar _currentStageEndDate;

  /**
   * The status of a workflow, with a translated display name.
   */
  @EnumValueMapping(values =
  { "IN", "CP", "ST", "SP" })
  public enum Status
  {
    // The value list in the annotation above has one code per constant, given in the same order as
    // the constants here.
    INACTIVE, COMPLETE, STARTED, STOPPED;

    public String getTranslatedName()
    {
      // The bundle is looked up again on every call. STARTED is shown with the inProgress key.
      // None of the four current constants reaches the final Unknown return, so a new constant
      // needs its own branch here or it will display as Unknown.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("workflow");
      if (this.equals(INACTIVE))
      {
        return bundle.getString("workflow.status.inactive");
      }
      else if (this.equals(COMPLETE))
      {
        return bundle.getString("workflow.status.complete");
      }
      else if (this.equals(STARTED))
      {
        return bundle.getString("workflow.status.inProgress");
      }
      else if (this.equals(STOPPED))
      {
        return bundle.getString("workflow.status.stopped");
      }
      // Shouldn't get here.
      return "Unknown";
    }

    public String getName()
    {
      return name();
    }

  }

  @EnumValueMapping(values =
  { "AL", "AC", "TE", "NO" })
  public enum NotificationKind
  {
    ALL, ACTIVITY, TERMINUS, NONE
  }

  public enum Disposition
  {
    SENT, RECEIVED
  }

  /**
   * The implicit superclass constructor marks the object as a definition, so this call resets that
   * flag to false. The status then starts at INACTIVE.
   */
  public Workflow()
  {
    super.setDefinition(false);
    this._status = Status.INACTIVE;
  }

  /**
   * The superclass copy constructor copies the definition fields. This constructor then clears
   * both dates and resets status to INACTIVE. Comments, current stage and stage end date are not
   * carried over.
   */
  public Workflow(Workflow workflow)
  {
    super(workflow);
    this._startDate = null;
    this._endDate = null;
    this._status = Status.INACTIVE;
  }

  public void setStartDate(Calendar date)
  {
    _startDate = date;
  }

  public void setEndDate(Calendar date)
  {
    _endDate = date;
  }

  public void setStatus(Status _status)
  {
    this._status = _status;
  }

  public void setComments(String _comments)
  {
    this._comments = _comments;
  }

  public Calendar getStartDate()
  {
    return _startDate;
  }

  public Status getStatus()
  {
    return _status;
  }

  public Calendar getEndDate()
  {
    return _endDate;
  }

  public String getComments()
  {
    return _comments;
  }

  public void setCurrentStage(int currentStage)
  {
    _currentStage = currentStage;
  }

  public int getCurrentStage()
  {
    return _currentStage;
  }

  // Quick Hashcode and Equals functions below.

  @Override
  public int hashCode()
  {
    // Both hashCode and equals defer to WorkflowDefinition, which uses the id, so equal workflows
    // share a hash code.
    return super.hashCode();
  }

  @Override
  public boolean equals(Object o)
  {
    if (o instanceof Workflow)
    {
      return super.equals(o);
    }
    return false;
  }

  public Disposition getDisposition()
  {
    // Compares the current context user with the owner. The owner sees the workflow as SENT; any
    // other user, including when no owner is set, sees it as RECEIVED.
    Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
    if (userId.equals(getOwnerId()))
    {
      return Disposition.SENT;
    }
    return Disposition.RECEIVED;
  }

  public Calendar getCurrentStageEndDate()
  {
    return _currentStageEndDate;
  }

  public void setCurrentStageEndDate(Calendar currentStageEndDate)
  {
    this._currentStageEndDate = currentStageEndDate;
  }

  public boolean isCurrentStageOverdue()
  {
    // The same rule as for task deadlines applies: the stage is overdue only if an end date is set
    // and is already past at the moment of the call.
    return (_currentStageEndDate != null && _currentStageEndDate.compareTo(Calendar.getInstance()) < 0);
  }

}

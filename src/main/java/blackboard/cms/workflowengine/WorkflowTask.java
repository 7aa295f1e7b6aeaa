/*
 * Workflow task stored in the same wkflow_task table as WorkflowFileTask, adding a description,
 * due date, title, status, approval kind and optional flag, and reporting its own data type.
 * Equality and hash code both derive only from the record id, so separately loaded copies match in
 * sets and maps. Status values turn into localized labels through the workflow resource bundle.
 */
package blackboard.cms.workflowengine;

import blackboard.base.FormattedText;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Calendar;

import org.apache.commons.lang.builder.HashCodeBuilder;

@Table("wkflow_task")
public class WorkflowTask extends WorkflowFileTask
{

  public static final DataType DATA_TYPE = new DataType(WorkflowTask.class);

  @Column(value = {"description", "text_format_type"}, def = "description", multiByte = true)
  private FormattedText _description;

  @Column(value = "due_date", def = "dueDate")
  private Calendar _dueDate;

  /**
   * A new task starts with status NONE and approval kind ANY_APPROVE unless set otherwise.
   */
  @Column(value = "status", def = "status")
  private Status _status = Status.NONE;

  @Column(value = "approval_kind", def = "approvalKind")
  private ApprovalKind _approvalKind = ApprovalKind.ANY_APPROVE;

  @Column(value = "title", def = "title", multiByte = true)
  private String _title;

  @Column(value = "optional", def = "optional")
  private boolean _optional;

  public WorkflowTask()
  {
    super();
    // Replaces the FILETASK type set by the parent constructor, marking the row as a workflow
    // task.
    _type = Type.WORKFLOWTASK;
  }

  /**
   * Copies the task's own fields and type but places the copy in workflowStageId. The record id,
   * files and assignments are not copied.
   */
  public WorkflowTask(WorkflowTask task, Id workflowStageId)
  {
    super(task);
    _description = task.getDescription();
    _dueDate = task.getDueDate();
    _status = task.getStatus();
    _title = task.getTitle();
    _workFlowStageId = workflowStageId;
    _optional = task.isOptional();
    _approvalKind = task.getApprovalKind();
  }

  // Getters and Setters
  public FormattedText getDescription()
  {
    return _description;
  }

  public void setDescription(FormattedText _description)
  {
    this._description = _description;
  }

  public Calendar getDueDate()
  {
    return _dueDate;
  }

  public void setDueDate(Calendar date)
  {
    _dueDate = date;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String _title)
  {
    this._title = _title;
  }

  @Override
  public DataType getDataType()
  {
    // Overridden so instances report this class's data type instead of the parent's.
    return DATA_TYPE;
  }

  public Status getStatus()
  {
    return _status;
  }

  public void setStatus(Status status)
  {
    _status = status;
  }

  public ApprovalKind getApprovalKind()
  {
    return _approvalKind;
  }

  public void setApprovalKind(ApprovalKind kind)
  {
    _approvalKind = kind;
  }

  public boolean isOptional()
  {
    return _optional;
  }

  public void setOptional(boolean optional)
  {
    this._optional = optional;
  }

  public enum Priority
  {
    LOW, NORMAL, HIGH, DEFAULT
  }

  /**
   * The database codes are listed in the same order as the constants below.
   */
  @EnumValueMapping(values = {"NO", "SU", "FL", "IP"})
  public enum Status
  {
    NONE, SUCCESS, FAILURE, INPROGRESS;

    public String getName()
    {
      return name();
    }

    // Fetches the workflow bundle on every call and returns the text stored under this status's
    // key; the final return covers any constant not matched above.
    public String getTranslatedName()
    {
      BbResourceBundle b = BundleManagerFactory.getInstance().getBundle(
          "workflow");

      if (this.equals(SUCCESS))
      {
        return b.getString("workflowTask.status.success");
      }
      else if (this.equals(FAILURE))
      {
        return b.getString("workflowTask.status.failure");
      }
      else if (this.equals(INPROGRESS))
      {
        return b.getString("workflowTask.status.inProgress");
      }
      else if (this.equals(NONE))
      {
        return b.getString("workflowTask.status.none");
      }

      // default
      return "Unknown";
    }

  }

  @EnumValueMapping(values = {"AL", "AN"})
  public enum ApprovalKind
  {
    ALL_APPROVE, ANY_APPROVE
  }

  @Override
  public boolean equals(Object o)
  {
    return (o instanceof WorkflowTask)
        && (((WorkflowTask) o).getId().equals(getId()));
  }

  @Override
  public int hashCode()
  {
    // Built from the id alone, matching equals so that equal tasks hash alike.
    HashCodeBuilder hc = new HashCodeBuilder().append(getId());
    return hc.toHashCode();
  }
}

/*
 * Persisted stage of a workflow, holding its title, description, position, failure stage number,
 * dates, an active flag and a status. Stages sort by stage number. The copy constructor builds a
 * stage for another workflow from an existing one, keeping its definition but clearing its run
 * state. Equality goes by record id.
 */
package blackboard.cms.workflowengine;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

@Table("wkflow_stage")
public class WorkflowStage extends AbstractIdentifiable implements
    Comparable<WorkflowStage>
{
  public static final DataType DATA_TYPE = new DataType(WorkflowStage.class);

  @Column(value = "title", def = "title", multiByte = true)
  private String _title;

  /**
   * One FormattedText value spans two columns, the text and its format type.
   */
  @Column(value = {"description", "text_format_type"}, def = "description")
  private FormattedText _description;

  @Column(value = "is_active", def = "active")
  private boolean _active;

  @Column(value = "stage_num", def = "stageNumber")
  private int _stageNumber;

  /**
   * Holds a stage number, not an id; the default constructor sets it to 0.
   */
  @Column(value = "failure_stage_num", def = "failureStageNumber")
  private int _failureStageNumber;

  @Column(value = "completion_date", def = "completionDate")
  private Calendar _completionDate;

  @Column(value = "start_date", def = "startDate")
  private Calendar _startDate;

  @Column(value = "status", def = "status")
  private Status _status;

  @RefersTo(Workflow.class)
  @Column(value = "wkflow_pk1", def = "workFlowContainerId")
  private Id _workFlowId;

  /**
   * A new stage starts at stage number 0, failure stage number 0 and NOT_STARTED, with null dates
   * and the active flag false.
   */
  public WorkflowStage()
  {
    super();
    setStageNumber(0);
    setFailureStageNumber(0);
    setStatus(Status.NOT_STARTED);
  }

  /**
   * Keeps the source's title, description, stage numbers and status, attaches the copy to
   * workflowContainerId, and clears both dates and the active flag. No record id is copied.
   */
  public WorkflowStage(WorkflowStage stage, Id workflowContainerId)
  {
    _title = stage.getTitle();
    _description = stage.getDescription();
    _workFlowId = workflowContainerId;
    _stageNumber = stage.getStageNumber();
    _failureStageNumber = stage.getFailureStageNumber();
    _startDate = null;
    _completionDate = null;
    _active = false;
    _status = stage.getStatus();

  }

  public FormattedText getDescription()
  {
    return _description;
  }

  public void setDescription(FormattedText description)
  {
    _description = description;
  }

  public int getFailureStageNumber()
  {
    return _failureStageNumber;
  }

  public void setFailureStageNumber(int num)
  {
    _failureStageNumber = num;
  }

  public void setCompletionDate(Calendar date)
  {
    _completionDate = date;
  }

  public Calendar getCompletionDate()
  {
    return _completionDate;
  }

  public void setStartDate(Calendar date)
  {
    _startDate = date;
  }

  public Calendar getStartDate()
  {
    return _startDate;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String _title)
  {
    this._title = _title;
  }

  public Id getWorkFlowId()
  {
    return _workFlowId;
  }

  public void setWorkFlowId(Id flowId)
  {
    this._workFlowId = flowId;
  }

  public boolean isActive()
  {
    return _active;
  }

  public void setActive(boolean active)
  {
    this._active = active;
  }

  public Status getStatus()
  {
    return _status;
  }

  public void setStatus(Status status)
  {
    _status = status;
  }

  public int getStageNumber()
  {
    return _stageNumber;
  }

  public void setStageNumber(int stageNumber)
  {
    _stageNumber = stageNumber;
  }

  public boolean equals(Object o)
  {
    if (o instanceof WorkflowStage)
    {
      // Two stages with the same record id are equal whatever their other fields hold.
      return ((WorkflowStage) o).getId().equals(getId()) ? true : false;
    }
    return false;
  }

  /**
   * The database codes are listed in the same order as the constants below.
   */
  @EnumValueMapping(values = {"NS", "IP", "FL", "CP"})
  public enum Status
  {
    NOT_STARTED, IN_PROGRESS, FAILED, COMPLETE;
  }

  public int compareTo(WorkflowStage stage)
  {
    // Returns -1 only when this stage number is lower and 1 otherwise. Stage 2 against 3 gives -1,
    // stage 3 against 2 gives 1, and two stages numbered 3 also give 1.
    return (getStageNumber() < stage.getStageNumber()) ? -1 : 1;
  }
}

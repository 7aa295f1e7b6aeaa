/*
 * Holds the settings of a workflow definition in the wkflow table, the same table that holds
 * started workflows (the Workflow subclass). The is_definition column tells the two kinds apart,
 * and the no-argument constructor sets it to true. Title, description, owner, email settings, task
 * labels, sharing and subscription options are all mapped columns. Owner name, stage count and
 * attached files have no column mapping and hold only what callers set. A copy constructor builds
 * a new object from an existing one, and equality is by id.
 */
package blackboard.cms.workflowengine;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.List;

@Table(value = "wkflow")
public class WorkflowDefinition extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(WorkflowDefinition.class);

  @EnumValueMapping(values =
  { "NS", "AL", "RL" })
  public enum SharingKind
  {
    // Stored as one of the codes NS, AL or RL listed in the annotation, one per constant in
    // declaration order.
    NO_SHARING, SHARE_WITH_ALL, SHARE_WITH_ROLES;
  }

  @Column(value = "title", def = "title", multiByte = true)
  private String _title;

  @Column(value =
  { "description", "text_format_type" }, def = "description", multiByte = true)
  private FormattedText _description;

  /**
   * Explicitly false. Both allowSubscription() and getAllowSubscription() read this field.
   */
  @Column(value = "allow_subscription", def = "allowSubscriptions")
  private boolean _allowSubscription = false;

  @Column(value = "owner_pk1", def = "ownerId")
  @RefersTo(User.class)
  private Id _ownerId;

  @Column(value = "stage_end_email", def = "stageEndEmail")
  private String _stageEndEmail;

  @Column(value = "task_ready_email", def = "tastReadyEmail")
  private String _taskReadyEmail;

  @Column(value = "end_email", def = "wrkflEndEmail")
  private String _workflowEndEmail;

  @Column(value = "stop_email", def = "wrkflStopEmail")
  private String _workflowStopEmail;

  /**
   * A plain on/off switch, unlike the email string fields around it. The copy constructor copies
   * it.
   */
  @Column(value = "email_updates", def = "emailUpdates")
  private boolean _emailUpdates;

  @Column(value = "sharing_kind", def = "sharingKind")
  private SharingKind _sharingKind;

  @Column(value = "success_task_lbl", def = "successTaskLabel")
  private String _successTaskLabel;

  @Column(value = "failure_task_lbl", def = "failureTaskLabel")
  private String _failureTaskLabel;

  @Column(value = "inprogress_task_lbl", def = "InProgressTaskLabel")
  private String _inProgressTaskLabel;

  /**
   * False by default. Only the no-argument constructor here sets it to true, so objects made by
   * the copy constructor keep false unless setDefinition is called.
   */
  @Column(value = "is_definition", def = "definition")
  private boolean _definition = false;

  //Transient properties
  private String _ownerName;

  private int _stageCount;

  /**
   * The list reference is kept as given. Both setFiles and the copy constructor share the caller's
   * list rather than copying it.
   */
  private List<WorkflowFile> _files;

  public WorkflowDefinition()
  {
    this._definition = true;
    // New definitions start unshared.
    this._sharingKind = SharingKind.NO_SHARING;
  }

  /**
   * Copy constructor
   */
  public WorkflowDefinition(WorkflowDefinition wrkflw)
  {
    // Copies the mapped settings and the files list. It does not copy the id, owner name, stage
    // count or definition flag, so the flag stays false while sharing kind is taken from the
    // source.
    this._title = wrkflw.getTitle();
    this._description = wrkflw.getDescription();
    this._ownerId = wrkflw.getOwnerId();
    this._emailUpdates = wrkflw.isEmailUpdates();
    this._allowSubscription = wrkflw.allowSubscription();
    this._stageEndEmail = wrkflw.getStageEndEmail();
    this._taskReadyEmail = wrkflw.getTaskReadyEmail();
    this._workflowStopEmail = wrkflw.getWorkflowStopEmail();
    this._workflowEndEmail = wrkflw.getWorkflowEndEmail();
    this._sharingKind = wrkflw.getSharingKind();
    this._successTaskLabel = wrkflw.getSuccessTaskLabel();
    this._failureTaskLabel = wrkflw.getFailureTaskLabel();
    this._inProgressTaskLabel = wrkflw.getInProgressTaskLabel();
    // This is the same List object as the source's, so a change made through either object's list
    // shows in both.
    this._files = wrkflw.getFiles();
  }

  /**
   * Returns the same value as getAllowSubscription; both names read one field.
   */
  public boolean allowSubscription()
  {
    return _allowSubscription;
  }

  public void setAllowSubscription(boolean subscription)
  {
    this._allowSubscription = subscription;
  }

  public boolean getAllowSubscription()
  {
    return _allowSubscription;
  }

  public FormattedText getDescription()
  {
    return _description;
  }

  public void setDescription(FormattedText description)
  {
    this._description = description;
  }

  public boolean isEmailUpdates()
  {
    return _emailUpdates;
  }

  public void setEmailUpdates(boolean updates)
  {
    this._emailUpdates = updates;
  }

  public Id getOwnerId()
  {
    return _ownerId;
  }

  public void setOwnerId(Id _owner)
  {
    this._ownerId = _owner;
  }

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    this._title = title;
  }

  public String getStageEndEmail()
  {
    return _stageEndEmail;
  }

  public void setStageEndEmail(String endEmail)
  {
    this._stageEndEmail = endEmail;
  }

  public String getWorkflowStopEmail()
  {
    return _workflowStopEmail;
  }

  public void setWorkflowStopEmail(String stopEmail)
  {
    this._workflowStopEmail = stopEmail;
  }

  public SharingKind getSharingKind()
  {
    return _sharingKind;
  }

  public void setSharingKind(SharingKind kind)
  {
    this._sharingKind = kind;
  }

  public String getFailureTaskLabel()
  {
    return _failureTaskLabel;
  }

  public void setFailureTaskLabel(String failureTaskLabel)
  {
    this._failureTaskLabel = failureTaskLabel;
  }

  public String getInProgressTaskLabel()
  {
    return _inProgressTaskLabel;
  }

  public void setInProgressTaskLabel(String inProgressTaskLabel)
  {
    this._inProgressTaskLabel = inProgressTaskLabel;
  }

  public String getSuccessTaskLabel()
  {
    return _successTaskLabel;
  }

  public void setSuccessTaskLabel(String successTaskLabel)
  {
    this._successTaskLabel = successTaskLabel;
  }

  public String getTaskReadyEmail()
  {
    return _taskReadyEmail;
  }

  public void setTaskReadyEmail(String readyEmail)
  {
    this._taskReadyEmail = readyEmail;
  }

  public int getStageCount()
  {
    return _stageCount;
  }

  public String getOwnerName()
  {
    return _ownerName;
  }

  public void setStageCount(int stageCount)
  {
    this._stageCount = stageCount;
  }

  public void setOwnerName(String name)
  {
    this._ownerName = name;
  }

  public boolean isDefinition()
  {
    return _definition;
  }

  public void setDefinition(boolean definition)
  {
    this._definition = definition;
  }

  public String getWorkflowEndEmail()
  {
    return _workflowEndEmail;
  }

  public void setWorkFlowEndEmail(String flwEndEmail)
  {
    this._workflowEndEmail = flwEndEmail;
  }

  // Quick Hashcode and Equals funcs below
  public boolean equals(Object o)
  {
    // Equality and hashCode both use the id alone, so objects with equal ids are equal whatever
    // their other fields hold.
    if (o instanceof WorkflowDefinition)
    {
      return ((WorkflowDefinition) o).getId().equals(this.getId());
    }
    return false;
  }

  public int hashCode()
  {
    return this.getId().hashCode();
  }

  public void setFiles(List<WorkflowFile> files)
  {
    this._files = files;
  }

  public List<WorkflowFile> getFiles()
  {
    return _files;
  }

}

/*
 * Persisted task row in wkflow_task that belongs to a stage; its type column tells a file task
 * from a full workflow task. WorkflowTask extends it and shares the same table. Assignments and
 * files are held only in memory here, since neither field carries a column mapping.
 */
package blackboard.cms.workflowengine;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.ArrayList;
import java.util.List;

@Table("wkflow_task")
public class WorkflowFileTask extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(WorkflowFileTask.class);
  @RefersTo(WorkflowStage.class)
  @Column(value = "wkflow_stage_pk1", def = "workFlowStageId")
  protected Id _workFlowStageId;
  @Column(value = "type", def = "type")
  protected Type _type;
  /**
   * Starts empty and grows only through addAssignment; getAssignments hands out this live list.
   */
  protected ArrayList<WorkflowAssignment> _assignments = new ArrayList<WorkflowAssignment>();

  // List of WorkflowFile
  protected List<WorkflowFile> _files;

  public WorkflowFileTask()
  {
    // A bare instance is a file task; WorkflowTask overwrites this type after calling this
    // constructor.
    _type = Type.FILETASK;
  }

  /**
   * Copies only the type; the source's stage id, files and assignments are not taken over.
   */
  public WorkflowFileTask(WorkflowFileTask task)
  {
    _type = task.getType();
  }

  public Id getWorkFlowStageId()
  {
    return _workFlowStageId;
  }

  public void setWorkFlowStageId(Id flowStageId)
  {
    _workFlowStageId = flowStageId;
  }

  public Type getType()
  {
    return _type;
  }

  public void setType(Type type)
  {
    _type = type;
  }

  public void setFiles(List<WorkflowFile> files)
  {
    _files = files;
  }

  public List<WorkflowFile> getFiles()
  {
    return _files;
  }

  public List<WorkflowAssignment> getAssignments()
  {
    return _assignments;
  }

  public void addAssignment(WorkflowAssignment assignment)
  {
    _assignments.add(assignment);
  }

  /**
   * The database codes are listed in the same order as the constants below.
   */
  @EnumValueMapping(values = {"WT", "FT"})
  public enum Type
  {
    WORKFLOWTASK, FILETASK;

    public String getName()
    {
      return name();
    }

  }
}

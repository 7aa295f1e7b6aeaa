/*
 * Persisted link between a workflow task and a course, stored in table wkflow_task_course through
 * annotation-mapped id columns. It also carries the course batch uid, a display value that is not
 * mapped to a column of this table.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("wkflow_task_course")
public class WorkflowTaskCourse extends AbstractIdentifiable
{
  /**
   * DataType for this class, used by the persistence layer to identify the record type.
   */
  public static final DataType DATA_TYPE = new DataType(WorkflowTaskCourse.class);

  @Column(value="wkflow_task_pk1", def="workflowTaskId")
  @RefersTo(WorkflowTask.class)
  private Id _workflowTaskId;

  @Column(value="course_main_pk1", def="courseId")
  @RefersTo(Course.class)
  private Id _courseId;
  private String _batchUid;

  public String getCourseBatchUid()
  {
    return this._batchUid;
  }

  public Id getCourseId() {
    return this._courseId;
  }
  public Id getWorkflowTaskId() {
    return this._workflowTaskId;
  }
  public void setCourseId(Id courseId) {
    this._courseId = courseId;
  }
  public void setWorkflowTaskId(Id workflowTaskId) {
    this._workflowTaskId = workflowTaskId;
  }
  /**
   * The stored value is what getCourseBatchUid returns; the row handler passes the batch uid read
   * from the query row.
   */
  public void setCourseBatchUid(String courseName) {
    this._batchUid = courseName;
  }
}

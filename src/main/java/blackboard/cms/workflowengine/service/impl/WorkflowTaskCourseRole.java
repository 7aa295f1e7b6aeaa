/*
 * Persisted link between a workflow task and a course role, stored in table wkflow_task_crs_role.
 * The role is kept as its string identifier, not as an Id. It also carries a display name for the
 * role that is not mapped to a column.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.security.CourseRole;

@Table("wkflow_task_crs_role")
public class WorkflowTaskCourseRole extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(WorkflowTaskCourseRole.class);

  @Column(value="wkflow_task_pk1", def="workflowTaskId")
  @RefersTo(WorkflowTask.class)
  private Id _workflowTaskId;

  /**
   * The role column holds the role's string identifier, flagged multiByte for the mapping.
   * WorkflowTaskDAO resolves it through CourseRoleDbLoader.loadByIdentifier.
   */
  @Column(value="course_role", def="courseRole", multiByte=true)
  @RefersTo(CourseRole.class)
  private String _courseRole;
  /**
   * Not mapped to a column. It is set only by WorkflowTaskDAO's row handler from the loaded
   * CourseRole, and it is null on rows loaded through WorkflowTaskCourseRoleDAO.
   */
  private String _courseRoleName;

  public String getCourseRole()
  {
    return this._courseRole;
  }

  public Id getWorkflowTaskId() {
    return this._workflowTaskId;
  }

  public String getCourseRoleName() {
    return this._courseRoleName;
  }

  public void setCourseRole(String courseRole) {
    this._courseRole = courseRole;
  }
  public void setWorkflowTaskId(Id workflowTaskId) {
    this._workflowTaskId = workflowTaskId;
  }
  public void setCourseRoleName(String name) {
    this._courseRoleName = name;
  }
}

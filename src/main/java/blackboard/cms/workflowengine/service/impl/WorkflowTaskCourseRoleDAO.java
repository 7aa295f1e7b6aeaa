/*
 * Data access for task-to-course-role links. It deletes and loads them by the owning workflow task
 * id through the annotation mapping of WorkflowTaskCourseRole.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.SimpleJoinQuery;

import java.util.List;

public class WorkflowTaskCourseRoleDAO extends SimpleDAO<WorkflowTaskCourseRole>
{
  public WorkflowTaskCourseRoleDAO()
  {
    super(WorkflowTaskCourseRole.class, "WorkflowTaskCourseRole");
  }

  public void deleteByTaskId(Id taskId)
  {
    // Removes every role link of the given task in one delete. A task with no links deletes
    // nothing.
    getDAOSupport().delete(new DeleteByIdQuery(getDAOSupport().getMap(), "workflowTaskId", taskId));
  }

  public List<WorkflowTaskCourseRole> loadByTaskId(Id taskId) {
    SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "t");

    q.getCriteria().add(q.getCriteria().equal("workflowTaskId", taskId));

    q.setSingleObject(true);

    // The returned links carry the role identifier only. Their role name stays unset because no
    // lookup is done here.
    return getDAOSupport().loadList(q);
  }
}

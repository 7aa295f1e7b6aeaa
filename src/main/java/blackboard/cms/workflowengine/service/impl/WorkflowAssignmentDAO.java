/*
 * Reads and deletes WorkflowAssignment records by their task, or by task and user together,
 * through the SimpleDAO support object for the WorkflowAssignment mapping.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.WorkflowAssignment;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.SimpleSelectQuery;

import java.util.List;

public class WorkflowAssignmentDAO
  extends SimpleDAO<WorkflowAssignment>
{
  public WorkflowAssignmentDAO()
  {
    super(WorkflowAssignment.class, "WorkflowAssignment");
  }
  
  public List<WorkflowAssignment> loadAllAssignmentsByTaskId(Id taskId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    // The literal property names used here match WorkflowAssignmentDef.TASK_ID and USER_ID.
    query.addWhere("workflowTaskId", taskId);
    
    return getDAOSupport().loadList(query);
  }
  
  /**
   * Returns null rather than throwing when no assignment matches, since KeyNotFoundException is
   * swallowed.
   */
  public WorkflowAssignment loadByTaskAndUser(Id taskId, Id userId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("workflowTaskId", taskId);
    query.addWhere("UserId", userId);
    try
    {
      return (WorkflowAssignment)getDAOSupport().load(query);
    }
    catch (KeyNotFoundException ex) {}
    return null;
  }
  
  public void deleteByTaskId(Id taskId)
  {
    // Deletes every assignment whose workflowTaskId equals taskId, not a single row by primary
    // key.
    getDAOSupport().delete(new DeleteByIdQuery(getDAOSupport().getMap(), "workflowTaskId", taskId));
  }
}

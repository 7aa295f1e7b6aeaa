/*
 * Loads and deletes WorkflowFile rows by the task, stage or workflow they belong to. Each method
 * builds its select or delete from the DAO's mapping with a single equality test on a
 * WorkflowFileDef property. WorkflowManagerImpl calls deleteByStageId when it removes a stage, and
 * WorkflowFileTaskDAO calls loadByTaskId to attach files to each task it loads.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.WorkflowFile;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.SimpleSelectQuery;

import java.util.List;

public class WorkflowFileDAO extends SimpleDAO<WorkflowFile> {

  public WorkflowFileDAO() {
    super(WorkflowFile.class, "WorkflowFile");
  }
  
  public List<WorkflowFile> loadByTaskId(Id taskId) {
    // The alias "a" labels the mapped table in the select, and the criterion keeps rows whose task
    // id equals the given id; the other two load methods differ only in the property they compare.
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "a");
    q.getCriteria().add(q.getCriteria().equal(WorkflowFileDef.WORKFLOW_TASK_ID, taskId));
    return getDAOSupport().loadList(q);
  }
  
  public List<WorkflowFile> loadByStageId(Id stageId) {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "a");
    q.getCriteria().add(q.getCriteria().equal(WorkflowFileDef.WORKFLOW_STAGE_ID, stageId));
    return getDAOSupport().loadList(q);
  }
  
  public List<WorkflowFile> loadByWorkflowId(Id workflowId) {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "a");
    q.getCriteria().add(q.getCriteria().equal(WorkflowFileDef.WORKFLOW_ID, workflowId));
    return getDAOSupport().loadList(q);
  }
  
  public void deleteByWorkflowId(Id workflowId) {
    DeleteByIdQuery q = new DeleteByIdQuery(getDAOSupport().getMap(), WorkflowFileDef.WORKFLOW_ID, workflowId);    
    getDAOSupport().delete(q);
  }
  
  public void deleteByStageId(Id stageId) {
    DeleteByIdQuery q = new DeleteByIdQuery(getDAOSupport().getMap(), WorkflowFileDef.WORKFLOW_STAGE_ID, stageId);    
    getDAOSupport().delete(q);
  }

}

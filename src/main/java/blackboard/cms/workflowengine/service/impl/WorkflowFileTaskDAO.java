package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.WorkflowAssignment;
import blackboard.cms.workflowengine.WorkflowFile;
import blackboard.cms.workflowengine.WorkflowFileTask;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WorkflowFileTaskDAO extends SimpleDAO<WorkflowFileTask> {

  /**
   * A single file DAO is shared by all instances. Files are attached to each task after the task
   * query has run.
   */
  private static final WorkflowFileDAO fileDAO = new WorkflowFileDAO();

  public WorkflowFileTaskDAO() {
    super(WorkflowFileTask.class, "WorkflowFileTask");
  }

  /**
   * Loads the file tasks of a stage, together with their files.
   * 
   * @param stageId the stage whose file tasks are loaded
   * @return the file tasks of the stage
   */
  public List<WorkflowFileTask> loadByStage(Id stageId) {
    // Each loaded task costs one more file query, so a stage with n file tasks runs n + 1 queries.
    ExternalSelectQuery query = prepareExternalQuery("byStage");
    query.setValue("stage_id", stageId);
    List<WorkflowFileTask> fileTasks = getDAOSupport().loadList(query);
    for (WorkflowFileTask fileTask : fileTasks) {
      collectTaskData(fileTask);
    }
    return fileTasks;
  }
  
  @Override
  public WorkflowFileTask loadById(Id taskId) {
    ExternalSelectQuery query = prepareExternalQuery("byId");
    query.setValue("id", taskId);
    getDAOSupport().execute(query);
    WorkflowFileTask task =  (WorkflowFileTask)query.getResult();
    collectTaskData(task);
    return task;
  }

  /**
   * Attaches the files belonging to the task.
   * 
   * @param task
   */
  private void collectTaskData(WorkflowFileTask task) {
    List<WorkflowFile> files = fileDAO.loadByTaskId(task.getId());
    task.setFiles(files);
  }

  /**
   * @param queryName suffix of the query name, load.fileTasks.&lt;queryName&gt;
   * @return the prepared query
   */
  private ExternalSelectQuery prepareExternalQuery(String queryName) {
    // The full query name is this prefix plus the suffix, e.g.
    // "workflow/workflow/load.fileTasks.byStage".
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.fileTasks." + queryName);
    // TaskRowHandler reads the task at index 0 and the assignment at index 1 of each unmarshalled
    // row, matching the order in which these maps are added.
    query.addMap(AnnotationMappingFactory.getMap(WorkflowFileTask.class));
    query.addMap(AnnotationMappingFactory.getMap(WorkflowAssignment.class));  
    query.addMap(AnnotationMappingFactory.getMap(WorkflowTaskCourse.class));  
    query.addMap(AnnotationMappingFactory.getMap(WorkflowTaskCourseRole.class));  
 
    query.setResultHandler(new TaskRowHandler());
    return query;
  }
  
  /**
   * This handler processes the multiple rows returned by
   * the file task query into one task object with a list
   * of assignments.
   */
  private static class TaskRowHandler implements ResultHandler {
 
    /**
     * Rows must arrive grouped by task id. A task whose rows are not adjacent comes out as two
     * separate objects. Example: rows T1/A, T1/B, T2/none give [T1 with A and B, T2 with no
     * assignments].
     */
    public List<Object> processResults(SelectQuery query, ResultSet rst)  throws SQLException, PersistenceException {
      List<Object> tasks = new ArrayList<Object>();
      WorkflowFileTask currentTask = null;
      DbUnmarshaller um = ((ExternalSelectQuery)query).getUnmarshaller();
      while (rst.next()) {
        List<Object> objects = (List<Object>)um.unmarshall();
        WorkflowFileTask task = (WorkflowFileTask)objects.get(0);
        if (currentTask == null) {
          // assign current task.
          currentTask = task; 
        }
        // Objects.equals lets a null id be compared without a NullPointerException.
        if (!Objects.equals(task.getId(), currentTask.getId())) {
          // it's a new task add the old one to the list and start a new one.
          tasks.add(currentTask);
          currentTask = task;       
        }
        // we now have our task, let's add the assignment if there is one.
        WorkflowAssignment assignment = (WorkflowAssignment)objects.get(1);
        // A row with no assignment still yields its task; only the assignment step is skipped.
        if (assignment != null) {
          // A missing user_name column value becomes an empty string.
          String userName = DbUtil.getString(rst, "user_name",  "");
          assignment.setUserFullName(CommonWorkflowOperations.displayNameFromResultSet(rst));
          assignment.setUserName(userName);
          currentTask.addAssignment(assignment);
        }
      }
      // The last task is added only after the loop. An empty result set returns an empty list.
      if (currentTask != null) {
        tasks.add(currentTask);
      }
      return tasks;      
    }
  }
}

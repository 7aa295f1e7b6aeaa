/*
 * Loads workflow stages through the SimpleDAO mapped for WorkflowStage, either as plain stages or
 * as WorkflowStageFull objects with their files, tasks and file permission tasks attached. The
 * full loaders first get the stage rows, by ID or through an external select whose row handler
 * also reads the failure stage name, then pass each stage through collectTaskData to fill in the
 * child data. The task, file task and file DAOs are static, so every instance of this class shares
 * them.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.WorkflowFile;
import blackboard.cms.workflowengine.WorkflowFileTask;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowStageFull;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.WorkflowTaskFull;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class WorkflowStageDAO extends SimpleDAO<WorkflowStage>
{
  private static final WorkflowTaskDAO taskDAO = new WorkflowTaskDAO();

  private static final WorkflowFileTaskDAO fileTaskDAO = new WorkflowFileTaskDAO();

  private static final WorkflowFileDAO fileDAO = new WorkflowFileDAO();

  /**
   * Constructor. Uses the simple DAO.
   */
  public WorkflowStageDAO()
  {
    super(WorkflowStage.class, "WorkflowStage");
  }

  public WorkflowStageFull loadByIdFull(Id stageId) throws KeyNotFoundException
  {
    // A missing ID ends the call with KeyNotFoundException instead of a null result, unlike
    // loadByStageNumber.
    WorkflowStage stage = super.loadById(stageId);
    WorkflowStageFull fullStage = new WorkflowStageFull(stage);
    collectTaskData(fullStage);
    return fullStage;
  }

  public List<WorkflowStage> loadByWorkflow(Id workflowId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "w");
    q.getCriteria().add(q.getCriteria().equal("workFlowContainerId", workflowId));
    List<WorkflowStage> stages = getDAOSupport().loadList(q);
    return stages;
  }

  public WorkflowStage loadByStageNumber(Id workflowId, int stageNumber)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap(), "w");
    q.getCriteria().add(q.getCriteria().equal("stageNumber", stageNumber));
    q.getCriteria().add(q.getCriteria().equal("workFlowContainerId", workflowId));
    try
    {
      return getDAOSupport().load(q);
    }
    catch (KeyNotFoundException e)
    {
      // No stage with this number in this workflow gives null, so callers must check before using
      // the result.
      return null;
    }
  }

  public List<WorkflowStageFull> loadByWorkflowFull(Id workflowId)
  {
    // The named external query is bound to the workflow ID, and its row handler builds a
    // WorkflowStageFull for each row, which is why the results can be cast to that type below.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("workflow/workflow/load.stages");
    query.addMap(AnnotationMappingFactory.getMap(WorkflowStage.class));
    query.setValue("wrkflw_id", workflowId);
    query.setRowHandler(new FullStageQueryHandler());

    getDAOSupport().execute(query);

    List<WorkflowStageFull> stages = (List<WorkflowStageFull>) query.getResults();

    for (WorkflowStageFull fullStage : stages)
    {
      // Each stage costs several more queries here: its files, its tasks, its file tasks, and then
      // the files of each file task.
      collectTaskData(fullStage);
    }

    return stages;
  }

  private void collectTaskData(WorkflowStageFull stage)
  {
    // Load the files
    stage.setFiles(fileDAO.loadByStageId(stage.getId()));

    // Load the tasks
    List<WorkflowTaskFull> tasks = taskDAO.loadByStageFull(stage.getId());

    for (WorkflowTask task : tasks)
    {
      // The latest due date is kept, and an empty deadline is replaced by any value. For due dates
      // null, day 3, day 1 it goes null, then day 3, then stays day 3. A null due date seen after
      // a date is set is skipped.
      if (stage.getLastTaskDeadline() == null
          || (task.getDueDate() != null && stage.getLastTaskDeadline().before(task.getDueDate())))
      {
        stage.setLastTaskDeadline(task.getDueDate());
      }
    }

    stage.setTasks(tasks);

    // Load the file permission tasks

    List<WorkflowFileTask> fileTasks = fileTaskDAO.loadByStage(stage.getId());

    // Each file permission task gets its own list of files, looked up by that task's ID.
    for (WorkflowFileTask fileTask : fileTasks)
    {
      List<WorkflowFile> files = fileDAO.loadByTaskId(fileTask.getId());
      fileTask.setFiles(files);
    }

    stage.setFileTasks(fileTasks);
  }

  private static class FullStageQueryHandler implements RowHandler
  {
    public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
    {
      DbUnmarshaller um = ((ExternalSelectQuery) query).getUnmarshaller();
      WorkflowStage stage = (WorkflowStage) um.unmarshall();

      WorkflowStageFull fullStage = new WorkflowStageFull(stage);

      // The failure stage name is read from the row alongside the mapped stage columns, with
      // "None" given as the fallback value.
      String failureStageName = DbUtil.getString(rst, "failure_stage_name", "None");
      fullStage.setFailureStageName(failureStageName);

      return fullStage;
    }
  }
}

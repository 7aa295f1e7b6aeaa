/*
 * Loads workflow tasks either as plain rows or as full tasks. For a full task, a named external
 * query joins the task with its assignments, courses and course roles. A row handler folds the
 * joined rows into one WorkflowTaskFull per task, without duplicates, and fills in display values.
 * Comments and files are then attached with separate queries per task. Plain stage loads use a
 * criteria query limited to tasks tagged WORKFLOWTASK.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.WorkflowAssignment;
import blackboard.cms.workflowengine.WorkflowComment;
import blackboard.cms.workflowengine.WorkflowException;
import blackboard.cms.workflowengine.WorkflowFile;
import blackboard.cms.workflowengine.WorkflowFileTask;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.WorkflowTaskFull;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.security.persist.CourseRoleDbLoader;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WorkflowTaskDAO extends SimpleDAO<WorkflowTask>
{
  /**
   * Comments and files are fetched through these DAOs after the main query, once per loaded task.
   */
  private static final WorkflowCommentDAO commentDAO = new WorkflowCommentDAO();
  private static final WorkflowFileDAO fileDAO = new WorkflowFileDAO();

  public WorkflowTaskDAO()
  {
    super(WorkflowTask.class, "WorkflowTask");
  }

  public WorkflowTaskFull loadByIdFull(Id taskId)
  {
    // Resolves the external query load.tasks.byId, which binds the id parameter set next.
    ExternalSelectQuery query = prepareExternalQuery("byId");
    query.setValue("id", taskId);
    getDAOSupport().execute(query);

    // getResult hands back the single folded task that TaskRowHandler produced from all the joined
    // rows.
    WorkflowTaskFull task = (WorkflowTaskFull)query.getResult();

    // Comments and files are not in the joined query, so two extra queries run here.
    collectTaskData(task);

    return task;
  }

  public List<WorkflowTaskFull> loadByStageFull(Id stageId) {
    ExternalSelectQuery query = prepareExternalQuery("byStage");
    query.setValue("stage_id", stageId);
    getDAOSupport().execute(query);

    // For a stage with N tasks, collectTaskData issues 2·N further queries: one for comments and
    // one for files per task.
    List<WorkflowTaskFull> tasks = query.getResults();

    for (WorkflowTaskFull task : tasks) {
      collectTaskData(task);
    }
    return tasks;
  }

  public List<WorkflowTask> loadByStage(Id stageId) {
    SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "o");
    q.getCriteria().add(q.getCriteria().equal("workFlowStageId", stageId));
    // File tasks share the stage id but carry FILETASK, so this filter keeps them out of the
    // result.
    q.getCriteria().add(q.getCriteria().equal("type", WorkflowFileTask.Type.WORKFLOWTASK));
    q.setSingleObject(true);
    return getDAOSupport().loadList(q);
  }

  private void collectTaskData(WorkflowTaskFull task)
  {
    // The comment and file lists replace whatever the task held before.
    List<WorkflowComment> comments = commentDAO.loadByTaskId(task.getId());
    List<WorkflowFile> files = fileDAO.loadByTaskId(task.getId());
    task.setComments(comments);
    task.setFiles(files);
  }

  private ExternalSelectQuery prepareExternalQuery(String queryName) {
    // The queryName becomes the suffix of the named external query, for example byStage gives
    // workflow/workflow/load.tasks.byStage.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance()
      .loadSelect("workflow/workflow/load.tasks." + queryName);

    // The maps are added in the order task, assignment, course, course role, and processResults
    // reads the unmarshalled objects at positions 0 to 3 in that same order.
    query.addMap(AnnotationMappingFactory.getMap(WorkflowTask.class));
    query.addMap(AnnotationMappingFactory.getMap(WorkflowAssignment.class));
    query.addMap(AnnotationMappingFactory.getMap(WorkflowTaskCourse.class));
    query.addMap(AnnotationMappingFactory.getMap(WorkflowTaskCourseRole.class));

    // A new handler per query also creates a new course role loader lookup each time.
    query.setResultHandler(new TaskRowHandler());

    return query;
  }

  private static class TaskRowHandler
    implements ResultHandler
  {
    /**
     * The loader is fetched once per handler and reused for every role name lookup while the rows
     * are processed.
     */
    CourseRoleDbLoader roleLoader;

    public TaskRowHandler()
    {
      try {
        this.roleLoader = ((CourseRoleDbLoader)CourseRoleDbLoader.Default.getInstance());
      }
      catch (Exception e) {
        // The failure to get the loader is wrapped in WorkflowException at construction, before
        // any query runs.
        throw new WorkflowException("Could not get course role loader", 
          e);
      }
    }

    // Rows arrive grouped by task; each task spans several joined rows of assignments, courses and roles.
    public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
    {
      List<Object> tasks = new ArrayList<>();
      WorkflowTaskFull currentTask = null;
      DbUnmarshaller um = ((ExternalSelectQuery)query).getUnmarshaller();
      // These sets track children already added to the current task. A joined row repeats each
      // child once for every combination with the other children.
      HashSet<Id> assignmentIds = new HashSet<>();
      HashSet<Id> taskCourseIds = new HashSet<>();
      HashSet<Id> taskCourseRoleIds = new HashSet<>();

      while (rst.next()) {
        List<Object> objects = (List)um.unmarshall();
        WorkflowTask task = (WorkflowTask)objects.get(0);

        // The first row opens the first task.
        if (currentTask == null) {
          currentTask = new WorkflowTaskFull(task);
        }
        // A change of task id closes the current task and starts the next one. If one task's rows
        // were not adjacent, that task would appear twice in the list.
        if (!task.getId().equals(currentTask.getId())) {
          tasks.add(currentTask);
          currentTask = new WorkflowTaskFull(task);

          // The seen-id sets are cleared so that the new task gets its own children.
          assignmentIds.clear();
          taskCourseIds.clear();
          taskCourseRoleIds.clear();
        }

        // On an outer join these can be null when the task has no assignments, courses or roles,
        // and each null is skipped below.
        WorkflowAssignment assignment = (WorkflowAssignment)objects.get(1);
        WorkflowTaskCourse taskCourse = (WorkflowTaskCourse)objects.get(2);
        WorkflowTaskCourseRole taskCourseRole = (WorkflowTaskCourseRole)objects.get(3);

        // Example: task T with assignments a1 and a2 and course c1 gives rows (T,a1,c1) and
        // (T,a2,c1). Both assignments are added once, and c1 is added only on the first row.
        if ((assignment != null) && (!assignmentIds.contains(assignment.getId()))) {
          // The user name and full name come from extra columns of the same joined row, not from
          // the assignment mapping.
          String userName = DbUtil.getString(rst, "user_name", "");
          assignment.setUserFullName(CommonWorkflowOperations.displayNameFromResultSet(rst));
          assignment.setUserName(userName);
          currentTask.addAssignment(assignment);
          assignmentIds.add(assignment.getId());
        }
        if ((taskCourse != null) && (!taskCourseIds.contains(taskCourse.getId()))) {
          // This fills the unmapped batch uid on the course link from the row's course_batch_uid
          // column.
          String courseName = DbUtil.getString(rst, "course_batch_uid");
          taskCourse.setCourseBatchUid(courseName);
          currentTask.addCourse(taskCourse);
          taskCourseIds.add(taskCourse.getId());
        }
        if ((taskCourseRole != null) && (!taskCourseRoleIds.contains(taskCourseRole.getId()))) {
          // One loader lookup is made per distinct role of each task. The name is read with
          // getCourseName on the loaded role.
          taskCourseRole.setCourseRoleName(this.roleLoader.loadByIdentifier(taskCourseRole.getCourseRole()).getCourseName());
          currentTask.addCourseRole(taskCourseRole);
          taskCourseRoleIds.add(taskCourseRole.getId());
        }
      }

      // The last task is never closed by an id change, so it is added here. With no rows at all,
      // the result is an empty list.
      if (currentTask != null) {
        tasks.add(currentTask);
      }
      return tasks;
    }
  }
}

/*
 * Persists workflow tasks and their related rows through DAO instances held in static fields,
 * shared by every manager instance. Each save replaces a task's child rows. The task row is
 * written first, then assignments, plus course and course-role links for plain tasks, are deleted
 * and rebuilt from the given lists. Next, the file rows the task object already lists are deleted
 * and the new files are stored against the task. The read, comment and assignment methods pass
 * straight through to the matching DAO.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.UserTaskInfo;
import blackboard.cms.workflowengine.WorkflowAssignment;
import blackboard.cms.workflowengine.WorkflowComment;
import blackboard.cms.workflowengine.WorkflowException;
import blackboard.cms.workflowengine.WorkflowFile;
import blackboard.cms.workflowengine.WorkflowFileTask;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.WorkflowTaskChange;
import blackboard.cms.workflowengine.WorkflowTaskFull;
import blackboard.cms.workflowengine.service.WorkflowTaskManager;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.util.CopyStringGenerator;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.UuidFactory;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;

import java.util.List;
import java.util.ListIterator;

/**
 * @see WorkflowTaskManager
 * 
 */
public class WorkflowTaskManagerImpl implements WorkflowTaskManager
{
  private static final LogService _logger = LogServiceFactory.getInstance();
  private static final WorkflowTaskDAO taskDAO = new WorkflowTaskDAO();
  private static final WorkflowFileTaskDAO fileTaskDAO = new WorkflowFileTaskDAO();
  private static final WorkflowAssignmentDAO assignmentDAO = new WorkflowAssignmentDAO();
  private static final WorkflowFileDAO fileDAO = new WorkflowFileDAO();
  private static final UserTaskInfoDAO toDoTaskListPerUserDAO = new UserTaskInfoDAO();
  private static final WorkflowCommentDAO workflowCommentDAO = new WorkflowCommentDAO();
  private static final WorkflowTaskCourseDAO taskCourseDAO = new WorkflowTaskCourseDAO();
  private static final WorkflowTaskCourseRoleDAO taskCourseRoleDAO = new WorkflowTaskCourseRoleDAO();

  /**
   * A missing key is turned into null; other exceptions from the DAO propagate unchanged.
   */
  @Override
  public WorkflowTask get(Id taskId)
  {
    try
    {
      return (WorkflowTask) taskDAO.loadById(taskId);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  @Override
  public WorkflowFileTask getFileTask(Id taskId)
  {
    return fileTaskDAO.loadById(taskId);
  }

  @Override
  public void saveTask(WorkflowTaskFull task, List<Id> assignedUsers, List<Id> courseIds,
      List<String> courseRoleIds, List<WorkflowFile> files) throws WorkflowException
  {
    // The type is set before persisting so the stored row is marked as a plain workflow task
    // rather than a file task.
    task.setType(WorkflowFileTask.Type.WORKFLOWTASK);
    // The task row is written before any child row because every child row is keyed by
    // task.getId().
    taskDAO.persist(task);

    // Clearing all three link kinds first makes the save a full replace: a null list leaves that
    // kind with no rows at all.
    assignmentDAO.deleteByTaskId(task.getId());
    taskCourseDAO.deleteByTaskId(task.getId());
    taskCourseRoleDAO.deleteByTaskId(task.getId());

    if(assignedUsers != null)
    {
      for (Id userId : assignedUsers)
      {
        WorkflowAssignment wrkflwAssign = new WorkflowAssignment();
        wrkflwAssign.setTaskId(task.getId());
        wrkflwAssign.setUserId(userId);
        this.saveAssignment(wrkflwAssign);
      }
    }

    if(courseIds != null)
    {
      for (Id courseId : courseIds)
      {
        WorkflowTaskCourse taskCourse = new WorkflowTaskCourse();
        taskCourse.setCourseId(courseId);
        taskCourse.setWorkflowTaskId(task.getId());
        taskCourseDAO.persist(taskCourse);
      }

      // Course roles are written only inside the courseIds check, so roles passed with a null
      // courseIds list are dropped.
      if(courseRoleIds != null)
      {
        for (String key : courseRoleIds)
        {
          WorkflowTaskCourseRole taskCourseRole = new WorkflowTaskCourseRole();
          taskCourseRole.setCourseRole(key);
          taskCourseRole.setWorkflowTaskId(task.getId());

          taskCourseRoleDAO.persist(taskCourseRole);
        }
      }
    }

    // Remove existing attached files
    List<WorkflowFile> workflowFiles = task.getFiles();
    // Which attachments are deleted comes from the files currently on the task object, not from a
    // fresh load, so stored rows missing from that list stay.
    if (workflowFiles != null)
    {
      for (WorkflowFile file : workflowFiles)
      {
        fileDAO.deleteById(file.getId());
      }
    }

    if (files != null)
    {
      // Starts as null so the finally block can release it even if getContext throws before a
      // context is assigned.
      Context context = null;
      try
      {
        context = BridelinContextUtil.getContext();

        for (WorkflowFile file : files)
        {
          // The file's task reference is rebuilt from the external string with the WorkflowTask
          // data type.
          Id taskId = Id.generateId(WorkflowTask.DATA_TYPE, task.getId().toExternalString());

          // Looks up the storage entry by the file's entry ID and keeps only its base name as the
          // file's path.
          FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(file.getFileEntryId(), context);
          file.setFileEntryPath(FileSystemUtil.getBaseName(fse.getName()));

          file.setTaskId(taskId);
          fileDAO.persist(file);
        }
      }
      catch (Exception pex)
      {
        _logger.logError("Could not attach file to workflow task", pex);
        throw new WorkflowException("Could not attach file to workflow task", pex);
      }
      finally
      {
        BridelinContextUtil.releaseContext(context);
      }
    }
  }

  @Override
  public void saveFileTask(WorkflowFileTask fileTask, List<Id> assignedUsers, List<WorkflowFile> files)
  throws WorkflowException
  {
    // Marks the row as a file task; unlike saveTask, no course or course-role links are touched.
    fileTask.setType(WorkflowFileTask.Type.FILETASK);
    fileTaskDAO.persist(fileTask);

    // Existing assignments are loaded and deleted one at a time by their own IDs, rather than by
    // task ID as in saveTask. The returned list must not be null.
    List<WorkflowAssignment> list = this.getAssignments(fileTask.getId());
    ListIterator<WorkflowAssignment> itr = null;

    if (!list.isEmpty())
    {
      itr = list.listIterator();

      while (itr.hasNext())
      {
        this.deleteAssignmentById(itr.next().getId());
      }
    }

    if(assignedUsers != null)
    {
      for (Id userId : assignedUsers)
      {
        WorkflowAssignment wrkflwAssign = new WorkflowAssignment();
        wrkflwAssign.setTaskId(fileTask.getId());
        wrkflwAssign.setUserId(userId);
        this.saveAssignment(wrkflwAssign);
      }
    }

    // Remove existing attached files
    List<WorkflowFile> workflowFiles = fileTask.getFiles();
    if (workflowFiles != null)
    {
      for (WorkflowFile file : workflowFiles)
      {
        fileDAO.deleteById(file.getId());
      }
    }

    // No storage lookup happens here, so each file's entry path is stored as given.
    if (files != null)
    {
      try
      {
        for (WorkflowFile file : files)
        {
          // Here the task reference uses the WorkflowFileTask data type, matching the saved
          // object.
          Id taskId = Id.generateId(WorkflowFileTask.DATA_TYPE, fileTask.getId().toExternalString());

          file.setTaskId(taskId);
          fileDAO.persist(file);
        }
      }
      catch (Exception pex)
      {
        _logger.logError("Could not attach file to workflow task", pex);
        throw new WorkflowException("Could not attach file to workflow task", pex);
      }
    }
  }

  @Override
  public void reset(Id taskId)
  {
  }

  @Override
  public List<WorkflowComment> getComments(Id taskId)
  {
    return workflowCommentDAO.loadByTaskId(taskId);
  }

  @Override
  public List<WorkflowAssignment> getAssignments(Id taskId)
  {
    return assignmentDAO.loadAllAssignmentsByTaskId(taskId);
  }

  @Override
  public List<WorkflowTaskChange> getEvents(Id taskId)
  {
    return null;
  }

  /**
   * Both save methods route every new assignment through this method.
   */
  @Override
  public void saveAssignment(WorkflowAssignment assignment) throws WorkflowException
  {
    assignmentDAO.persist(assignment);
  }

  @Override
  public void deleteAssignmentById(Id assignmentId) throws WorkflowException
  {
    assignmentDAO.deleteById(assignmentId);
  }

  @Override
  public List<UserTaskInfo> getTasksByUserId(Id id) throws WorkflowException
  {
    return toDoTaskListPerUserDAO.loadByUserId(id);
  }

  @Override
  public WorkflowTaskFull getFullTaskByTaskId(Id id) throws WorkflowException
  {
    return taskDAO.loadByIdFull(id);
  }

  /**
   * The three status flags are passed as given to the DAO, which does the filtering.
   */
  @Override
  public List<UserTaskInfo> getTasksByUserIdandTaskStatus(Id id, boolean isNotStarted,
      boolean isInProgress, boolean isComplete) throws WorkflowException
  {
    return toDoTaskListPerUserDAO.loadByUserIdAndTaskStatus(id, isNotStarted, isInProgress, isComplete);
  }

  @Override
  public void removeComment(Id commentId)
  {
    workflowCommentDAO.deleteById(commentId);
  }

  @Override
  public WorkflowComment getCommentById(Id id) throws WorkflowException
  {
    return workflowCommentDAO.loadById(id);
  }

  @Override
  public void saveComment(WorkflowComment comment) throws WorkflowException
  {
    workflowCommentDAO.persist(comment);
  }

  /**
   * Removes only the attachment row with this ID.
   */
  @Override
  public void detachCSItem(Id fileId) throws WorkflowException
  {
    fileDAO.deleteById(fileId);
  }

  @Override
  public WorkflowFileTask getFileTaskByTaskId(Id taskId) throws WorkflowException
  {
    return fileTaskDAO.loadById(taskId);
  }

  /**
   * Asks CopyStringGenerator, working over the title column of the WorkflowTask mapping, for the
   * next value after the current title.
   */
  @Override
  public String getCopyName(WorkflowTask task)
  {
    String copyName = task.getTitle();

    CopyStringGenerator generator = new CopyStringGenerator(
        AnnotationMappingFactory.getMap(WorkflowTask.class), "title", copyName);

    try
    {
      copyName = generator.getNextValue();
    }
    catch (PersistenceException e)
    {
      // No copy name could be generated, so append a unique id to the title.
      copyName = task.getTitle() + "(Copy) " + UuidFactory.createUuid();
    }

    // For example, with the fallback a task titled "Plan" gets "Plan(Copy) " followed by a fresh
    // UUID, which keeps the name distinct without checking existing titles.
    return copyName;
  }
}

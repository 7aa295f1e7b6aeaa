/*
 * Service for workflow stages that delegates storage to shared, stateless DAO instances. It loads
 * stages, saves and lists the tasks and file tasks of a stage, deletes tasks, and deep-copies a
 * task with its assignments and files into a stage. It also stops a workflow: every task of every
 * stage is reset to no status, and the task group's access to each task's storage files is revoked
 * under an elevated security context. Several stage operations only throw a WorkflowException.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowAction;
import blackboard.cms.workflowengine.WorkflowAssignment;
import blackboard.cms.workflowengine.WorkflowException;
import blackboard.cms.workflowengine.WorkflowFile;
import blackboard.cms.workflowengine.WorkflowFileTask;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowStageFull;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.WorkflowTaskFull;
import blackboard.cms.workflowengine.WorkflowTaskGroup;
import blackboard.cms.workflowengine.service.WorkflowManager;
import blackboard.cms.workflowengine.service.WorkflowManagerFactory;
import blackboard.cms.workflowengine.service.WorkflowStageManager;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;

import java.util.List;

public class WorkflowStageManagerImpl
  implements WorkflowStageManager
{
  /**
   * The DAOs hold no per-call state here, so one static instance of each is shared by all manager
   * instances.
   */
  private static final WorkflowStageDAO stageDAO = new WorkflowStageDAO();
  private static final WorkflowTaskDAO taskDAO = new WorkflowTaskDAO();
  private static final WorkflowFileTaskDAO fileTaskDAO = new WorkflowFileTaskDAO();
  private static final WorkflowAssignmentDAO assignmentDAO = new WorkflowAssignmentDAO();
  private static final WorkflowFileDAO fileDAO = new WorkflowFileDAO();
  private static final LogService _logger = LogServiceFactory.getInstance();

  public WorkflowStage get(Id stageId)
  {
    try
    {
      // A missing stage is reported as null rather than as an exception, and nothing is logged.
      return (WorkflowStage)stageDAO.loadById(stageId); } catch (KeyNotFoundException k) {
    }
    return null;
  }

  public WorkflowStageFull getFullByStageId(Id stageId)
  {
    try
    {
      return stageDAO.loadByIdFull(stageId);
    } catch (KeyNotFoundException knfe) {
      // Unlike get, a missing stage is logged as an error before null is returned.
      _logger.logError("Could not load full stage", knfe);
    }return null;
  }

  public void saveTask(Id stageId, WorkflowTask task)
  {
    task.setWorkFlowStageId(stageId);
    // The type tag matters: WorkflowTaskDAO.loadByStage returns only rows typed WORKFLOWTASK, so a
    // task saved without it would not appear in getTasks.
    task.setType(WorkflowFileTask.Type.WORKFLOWTASK);
    taskDAO.persist(task);
  }

  public void saveFileTask(Id stageId, WorkflowFileTask task)
  {
    task.setWorkFlowStageId(stageId);
    // File tasks carry the FILETASK tag, which keeps them out of getTasks even though they share
    // the stage id.
    task.setType(WorkflowFileTask.Type.FILETASK);
    fileTaskDAO.persist(task);
  }

  public List<WorkflowTask> getTasks(Id stageId)
  {
    return taskDAO.loadByStage(stageId);
  }

  public List<WorkflowTaskFull> getFullTasks(Id stageId)
  {
    return taskDAO.loadByStageFull(stageId);
  }

  public List<WorkflowFileTask> getFileTasks(Id stageId)
  {
    return fileTaskDAO.loadByStage(stageId);
  }

  public void removeTask(Id stageId, Id taskId)
  {
    taskDAO.deleteById(taskId);
  }

  public void copyTask(Id stageId, Id taskId)
    throws KeyNotFoundException, PersistenceRuntimeException
  {
    // A missing task id raises KeyNotFoundException before anything is written, so a failed lookup
    // leaves no partial copy.
    WorkflowTask task = (WorkflowTask)taskDAO.loadById(taskId);
    WorkflowTask taskCopy = new WorkflowTask(task, stageId);
    // The copy is persisted before the loops, so that taskCopy.getId() can serve as the owner id
    // for the copied assignments and files.
    taskDAO.persist(taskCopy);
    List<WorkflowAssignment> assignments = assignmentDAO.loadAllAssignmentsByTaskId(task
      .getId());
    // Each assignment of the source task is duplicated and pointed at the copy; the source rows
    // are left unchanged.
    for (WorkflowAssignment assignment : assignments) {
      WorkflowAssignment assignmentCopy = new WorkflowAssignment(assignment, taskCopy
        .getId());
      assignmentDAO.persist(assignmentCopy);
    }
    List<WorkflowFile> files = fileDAO.loadByTaskId(task.getId());
    for (WorkflowFile file : files) {
      WorkflowFile fileCopy = new WorkflowFile(file, taskCopy.getId());
      fileDAO.persist(fileCopy);
    }
  }

  public void reset(Id stageId)
  {
    throw new WorkflowException("Not Implemented");
  }

  public void setTasks(Id stageId, List<WorkflowTask> tasks)
  {
    throw new WorkflowException("Not Implemented");
  }

  public void attachEntryAction(Id stageId, WorkflowAction action)
  {
    throw new WorkflowException("Not Implemented");
  }

  public void attachExitAction(Id stageId, WorkflowAction action)
  {
    throw new WorkflowException("Not Implemented");
  }

  public void stopWorkflow(Workflow workflow)
    throws WorkflowException
  {
    // Stages are loaded in full so that each stage carries its tasks, and each task carries its
    // file list, without further queries here.
    WorkflowManager manager = WorkflowManagerFactory.getInstance();

    List<WorkflowStageFull> stages = manager.getStagesFull(workflow.getId());
    for (WorkflowStageFull stage : stages) {
      for (WorkflowTask task : stage.getTasks()) {
        // Each task's status is reset and saved before its file permissions are touched. If
        // revocation fails on a later task, earlier tasks stay reset.
        task.setStatus(WorkflowTask.Status.NONE);
        taskDAO.persist(task);

        // The group is built from the task id, so its principal is the one whose entries are
        // cleared on the task's files.
        WorkflowTaskGroup group = new WorkflowTaskGroup(task.getId());

        // revoke the task group's access to the task's files
        if (task.getFiles().size() > 0) {
          // The context is only taken when there are files, so tasks without files never change
          // the security manager.
          Context ctx = BridelinContextUtil.getContext();
          try {
            BridelinContextUtil.overrideSecurityManager(ctx);
            for (WorkflowFile file : task.getFiles())
            {
              FileSystemEntry fileSystemEntry = BridelinFileSystemUtil.findFileSystemEntryByRequest(file
                .getFileEntryId(), ctx);
              AccessControlEntry ace = fileSystemEntry.getAccessControlEntry(group
                .getPrincipalID());

              // All four permission flags are set to false on the group's entry, so the group
              // keeps no access of any kind to that file.
              ace.setAccessControlEntry(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
            }
          }
          catch (Exception ex) {
            // The first failing file aborts the whole stop. Later files and later tasks are not
            // processed, and the cause is kept in the WorkflowException.
            throw new WorkflowException("Could not revoke file permissions", ex);
          } finally {
            // This runs on success and on failure, so the context is released and the security
            // manager restored even when revocation throws.
            BridelinContextUtil.releaseContext(ctx);
            BridelinContextUtil.restoreSecurityManager(ctx);
          }
        }
      }
    }
  }
}

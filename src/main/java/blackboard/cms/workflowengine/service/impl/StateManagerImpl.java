/*
 * Drives a workflow's status through its life: start or restart, stop, task transitions, stage
 * entry and exit, and completion. start and startScheduledWorkflow mark the workflow STARTED,
 * notify workflow listeners and then enter a stage. transition saves an assignment status, or a
 * whole-task status, and recomputes the task and stage status; a completed stage exits, which
 * enters the next stage or completes the workflow, and a failed stage resets stages back to its
 * failure stage and re-enters there. Entering a stage grants file access entries to each task's
 * group principal and to file-task users; exiting clears and deletes the group entries, and stop
 * revokes them for every task. Listeners are looked up from two extension points on every event.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.base.FormattedText;
import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowAssignment;
import blackboard.cms.workflowengine.WorkflowComment;
import blackboard.cms.workflowengine.WorkflowException;
import blackboard.cms.workflowengine.WorkflowFile;
import blackboard.cms.workflowengine.WorkflowFileTask;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowStageFull;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.WorkflowTaskFull;
import blackboard.cms.workflowengine.WorkflowTaskGroup;
import blackboard.cms.workflowengine.event.WorkflowEventListener;
import blackboard.cms.workflowengine.event.WorkflowStageEventListener;
import blackboard.cms.workflowengine.service.StateManager;
import blackboard.cms.workflowengine.service.WorkflowManager;
import blackboard.cms.workflowengine.service.WorkflowManagerFactory;
import blackboard.cms.workflowengine.service.WorkflowStageManager;
import blackboard.cms.workflowengine.service.WorkflowStageManagerFactory;
import blackboard.cms.workflowengine.service.WorkflowTaskManager;
import blackboard.cms.workflowengine.service.WorkflowTaskManagerFactory;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;

import java.util.Calendar;
import java.util.Collection;
import java.util.Formatter;
import java.util.List;

public class StateManagerImpl implements StateManager
{
    /**
     * _logger is a read-only static data member that declares a LogService
     * object that can be used for all logging in this class.
     */
    private static final LogService _logger= LogServiceFactory.getInstance();

    /**
     * Extension point ids read by getWorkflowListeners and getStageListeners; listeners are not
     * stored here but fetched again for each event.
     */
    private static final String WORKFLOW_EVENT_EXTENSION_POINT= "blackboard.bridelin.workflowEventListener";
    private static final String STAGE_EVENT_EXTENSION_POINT= "blackboard.bridelin.stageEventListener";

    /**
     * The only instance state: the DAOs used by every transition path to persist tasks,
     * assignments and stages.
     */
    WorkflowTaskDAO taskDAO= new WorkflowTaskDAO();
    WorkflowAssignmentDAO assignmentDAO= new WorkflowAssignmentDAO();
    WorkflowStageDAO stageDAO= new WorkflowStageDAO();

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.cms.workflowengine.service.StateManager#start(blackboard.persist.Id)
     */
    @Override
    public void start(Id workflowId)
    {
        WorkflowManager workflowManager= WorkflowManagerFactory.getInstance();
        Workflow workflow= workflowManager.get(workflowId);
        WorkflowStage currentStage;
        boolean isRestart= false;

        // STOPPED resumes at the stored current stage number and reports a restart, keeping the
        // original start date; COMPLETE and STARTED are rejected; any other status records a new
        // start date and begins at stage 1.
        switch(workflow.getStatus())
        {
            case STOPPED:
                currentStage= workflowManager.getByStageNumber(workflow.getId(), workflow.getCurrentStage());
                isRestart= true;
                break;

            case COMPLETE:
            case STARTED:
                throw new WorkflowException("Invalid transition: attempting to start workflow from state: " + workflow.getStatus());

            default:
                workflow.setStartDate(Calendar.getInstance());
                currentStage= workflowManager.getByStageNumber(workflow.getId(), 1);
        }

        // Status is saved before listeners run and before the stage is entered, so listeners that
        // reload the workflow see STARTED.
        workflow.setStatus(Workflow.Status.STARTED);
        workflowManager.save(workflow);

        for(WorkflowEventListener listener : getWorkflowListeners())
            listener.workflowStarted(workflowManager.get(workflowId), isRestart);

        // Entering can cascade: a stage whose required tasks already count as complete exits at
        // once, which enters the next stage and may complete the whole workflow within this call.
        enter(currentStage.getId());
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.cms.workflowengine.service.StateManager#startScheduledWorkflow(blackboard.persist.Id, java.lang.String)
     */
    @Override
    public void startScheduledWorkflow(Id workflowId, String hostName)
    {
        // Unlike start, the current status is not checked: this always sets a new start date and
        // begins at stage 1.
        WorkflowManager workflowManager= WorkflowManagerFactory.getInstance();
        Workflow workflow= workflowManager.get(workflowId);
        WorkflowStage currentStage;
        boolean isRestart= false;

        workflow.setStartDate(Calendar.getInstance());
        currentStage= workflowManager.getByStageNumber(workflow.getId(), 1);

        workflow.setStatus(Workflow.Status.STARTED);
        workflowManager.save(workflow);

        // isRestart is always false here; the host name is only passed through to listeners.
        for(WorkflowEventListener listener : getWorkflowListeners())
            listener.scheduledWorkflowStarted(workflowManager.get(workflowId), isRestart, hostName);

        enter(currentStage.getId());
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.cms.workflowengine.service.StateManager#stop(blackboard.persist.Id)
     */
    @Override
    public void stop(Id workflowId)
    {
        WorkflowManager workflowManager= WorkflowManagerFactory.getInstance();
        Workflow workflow= workflowManager.get(workflowId);

        // The STOPPED status is saved before any permission work, so it stays saved even if
        // revoking permissions later throws.
        workflow.setStatus(Workflow.Status.STOPPED);

        workflowManager.save(workflow);

        // Update permissions on files
        WorkflowManager manager= WorkflowManagerFactory.getInstance();
        List<WorkflowStageFull> stages= manager.getStagesFull(workflow.getId());

        for(WorkflowStageFull stage : stages)
        {
            for(WorkflowTask task : stage.getTasks())
            {
                // One group principal per task; it is the principal whose entries are revoked on
                // each of that task's files.
                WorkflowTaskGroup group= new WorkflowTaskGroup(task.getId());

                // Tasks without files skip acquiring a security context entirely.
                if(task.getFiles().size() > 0)
                {
                    Context ctx= BridelinContextUtil.getContext();

                    try
                    {
                        // The security manager is overridden for the whole file loop and restored
                        // in the finally block, once per task with files.
                        BridelinContextUtil.overrideSecurityManager(ctx);
                        for(WorkflowFile file : task.getFiles())
                        {
                            try
                            {
                                // The Bridelin entry id is the part after the first '-'.
                                String bridelinEntryId= file.getFileEntryId().substring(file.getFileEntryId().indexOf("-") + 1);
                                // For a file entry id such as "a-b-c", indexOf finds the first
                                // dash and the lookup uses "b-c"; an id with no dash gives -1 + 1
                                // = 0, so the whole id is used.
                                FileSystemEntry entry=
                                        BridelinFileSystemUtil.findFileSystemEntryByRequest(bridelinEntryId, ctx);
                                AccessControlEntry ace= entry.getAccessControlEntry(group.getPrincipalID());
                                if(entry instanceof FileSystemDirectory)
                                {
                                    // Directory entries take a leading boolean followed by eight
                                    // permission flags; here the leading value stays true and all
                                    // eight flags are cleared, whereas removeSecurityGroup passes
                                    // false there before deleting the entry.
                                    DirectoryAccessControlEntry dace= (DirectoryAccessControlEntry)ace;

                                    dace.setAccessControlEntry(true, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
                                            Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
                                }
                                else
                                    ace.setAccessControlEntry(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
                                            Boolean.FALSE);
                            }
                            catch(Exception xex) // Log and carry on with the remaining files
                            {
                                // A failure on one file is logged and the loop moves on; only
                                // failures outside this inner try, such as overriding the security
                                // manager, abort the stop with a WorkflowException.
                                _logger.logError("Failed to revoke file permissions. Entry most likely does not exist.",
                                        xex);
                            }
                        }
                    }

                    catch(Exception ex)
                    {
                        throw new WorkflowException("Could not stop workflow", ex);
                    }
                    finally
                    {
                        BridelinContextUtil.releaseContext(ctx);
                        BridelinContextUtil.restoreSecurityManager(ctx);
                    }
                }
            }
        }

        // Listeners get the workflow object saved above, not a reloaded copy.
        for(WorkflowEventListener listener : getWorkflowListeners())
            listener.workflowStopped(workflow);
    }

    /**
     * Writes a comment naming the overriding user and the forced status, then applies that status
     * to the whole task without touching its assignments.
     */
    @Override
    public void overrideTransition(Id stageId, Id taskId, Id overridingUserId, WorkflowTask.Status status)
    {
        String overridingUserName= null;
        try
        {
            UserDbLoader loader= UserDbLoader.Default.getInstance();
            User user= loader.loadById(overridingUserId);
            overridingUserName= LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.SHORT);
        }
        catch(Exception e)
        {
            LogServiceFactory.getInstance().logError("Error getting override user", e);
            // If the user cannot be loaded or formatted, the comment still gets saved, naming
            // "Unknown".
            overridingUserName= "Unknown";
        }

        BbResourceBundle bundle= BundleManagerFactory.getInstance().getBundle("workflow");
        String overrideSubject= bundle.getString("task.comments.msg.overrideSubject");
        // Message arguments are the translated status name first, then the overriding user's short
        // name.
        String overrideMessage= bundle.getString("task.comments.msg.overrideMessage", 
                                                 new String[] { status.getTranslatedName(), overridingUserName });

        WorkflowComment overrideComment= new WorkflowComment();

        overrideComment.setStatus(WorkflowTask.Status.NONE);
        overrideComment.setSubject(overrideSubject);
        overrideComment.setText(new FormattedText(overrideMessage, FormattedText.Type.PLAIN_TEXT));
        overrideComment.setDatePosted(Calendar.getInstance());
        overrideComment.setUserId(overridingUserId);
        overrideComment.setWorkflowTaskId(taskId);

        // The comment is saved before the transition, so it persists even if the transition then
        // throws.
        WorkflowTaskManagerFactory.getInstance().saveComment(overrideComment);
        // Passing a null assignment id is fine because applyToEntireTask skips loading any
        // assignment.
        transition(stageId, taskId, null, status, true);
    }

    /*
     * @see
     * blackboard.cms.workflowengine.service.StateManager#transition(blackboard.persist.Id,
     * blackboard.persist.Id, blackboard.persist.Id,
     * blackboard.cms.workflowengine.WorkflowTask.Status)
     */
    @Override
    public void transition(Id stageId, Id taskId, Id assignmentId, WorkflowTask.Status status)
    {
        // Ordinary path: one assignment's status changes and the task status is derived from it.
        transition(stageId, taskId, assignmentId, status, false);
    }

    /**
     * Sets a new status on one assignment or on a whole task, then updates the task, its stage
     * and, through exit or failStage, later stages and the workflow.
     */
    public void transition(Id stageId, Id taskId, Id assignmentId, WorkflowTask.Status status, boolean applyToEntireTask)
    {
        try
        {
            WorkflowStageManager stageManager= WorkflowStageManagerFactory.getInstance();
            WorkflowTask task= WorkflowTaskManagerFactory.getInstance().get(taskId);

            WorkflowTask.Status taskStatus= null;

            if(applyToEntireTask)
            {
                taskStatus= status;
            }
            else
            {
                // The assignment is saved first, so calculateTaskStatus below reads the new status
                // when it reloads all of the task's assignments.
                WorkflowAssignment assignment= assignmentDAO.loadById(assignmentId);

                assignment.setStatus(status);
                assignmentDAO.persist(assignment);

                // If the new status is Failure, it's a failure.
                if((status == WorkflowTask.Status.FAILURE) ||
                // if the approval kind is any approve, assignment status IS the success and therefore
                // task status.
                (task.getApprovalKind() == WorkflowTask.ApprovalKind.ANY_APPROVE) || applyToEntireTask)
                {
                    taskStatus= status;
                }
                else
                {
                    // In the remaining cases a single SUCCESS is not enough: the task status comes
                    // from all of its assignments, e.g. SUCCESS plus INPROGRESS yields INPROGRESS.
                    taskStatus= calculateTaskStatus(task);
                }
            }

            // If the task status does not change, nothing else happens: no stage re-evaluation and
            // no listener calls, although the assignment was already saved.
            if(taskStatus != task.getStatus())
            {
                task.setStatus(taskStatus);
                taskDAO.persist(task);

                WorkflowStage stage= stageManager.get(stageId);
                // Stage status is recomputed from the stage's tasks as reloaded after the task
                // save above.
                WorkflowStage.Status newStageStatus= getStageStatus(stageManager.getTasks(stageId));

                switch(newStageStatus)
                {
                    case COMPLETE:
                        // exit saves the stage as COMPLETE and then enters the next stage or
                        // completes the workflow.
                        exit(stageId, true);
                        break;
                    case FAILED:
                        // failStage either rolls back to the stage's failure stage or marks this
                        // stage FAILED.
                        failStage(taskId, stageId);
                        break;
                    default:
                        stage.setStatus(newStageStatus);
                        stageDAO.persist(stage);
                        break;
                }

                for(WorkflowEventListener listener : getWorkflowListeners())
                {
                    // Listeners receive the stage object loaded before the switch, together with
                    // the updated task.
                    listener.taskUpdated(stage, task);
                }
            }
        }
        catch(Exception e)
        {
            // Every exception, including a WorkflowException from nested enter, exit or failStage
            // calls, is logged and wrapped again with the task, assignment and status.
            String message =
                    "Error performing state transition for task [" + taskId + 
                    "], assignment [" + assignmentId + "], and status [" + status + "]";
            LogServiceFactory.getInstance().logError(message, e);
            throw new WorkflowException(message, e);
        }
    }

    /**
     * Calculates a task status based on its assignments' statuses. Any failed assignment fails the task,
     * all successful assignments make it succeed, otherwise it is in progress unless it had already failed.
     * 
     * @param task
     * @return the calculated task status
     */
    private WorkflowTask.Status calculateTaskStatus(WorkflowTask task)
    {
        // Reloads assignments from storage rather than using the task's own list, so the status
        // just saved by transition is included.
        List<WorkflowAssignment> assignments= assignmentDAO.loadAllAssignmentsByTaskId(task.getId());
        WorkflowTask.Status taskStatus= task.getStatus();
        boolean allSuccessful= true;

        // Check assignment status but do NOT overwrite task Failure status unless all assignments succeeded.
        for(WorkflowAssignment assignment : assignments)
        {
            // SUCCESS falls through with no case, leaving allSuccessful unchanged.
            switch(assignment.getStatus())
            {
                case FAILURE:
                    taskStatus= WorkflowTask.Status.FAILURE;
                    allSuccessful= false;
                    // any assignment FAILURE should override any other status logic and set Task to FAILURE
                    break;

                case INPROGRESS:
                case NONE:
                    allSuccessful= false;
                    break;
            }

            // The break inside the switch only leaves the switch; this check stops the loop at the
            // first FAILURE.
            if(assignment.getStatus() == WorkflowTask.Status.FAILURE)
                break;
        }

        // Examples: [SUCCESS, SUCCESS] gives SUCCESS; [SUCCESS, INPROGRESS] gives INPROGRESS;
        // [SUCCESS, FAILURE] gives FAILURE; a task already FAILURE with [NONE, SUCCESS] stays
        // FAILURE; an empty list leaves allSuccessful true and gives SUCCESS.
        if(allSuccessful)
            taskStatus= WorkflowTask.Status.SUCCESS;
        else if(taskStatus != WorkflowTask.Status.FAILURE)
            taskStatus= WorkflowTask.Status.INPROGRESS;

        return taskStatus;
    }

    /**
     * Enter the stage and fire stageEntered event.
     * 
     * @param stageId
     */
    private void enter(Id stageId)
    {
        // Called by start, startScheduledWorkflow and exit; it can call exit, which can call enter
        // again, so stage progression recurses.
        WorkflowStageManager stageManager= WorkflowStageManagerFactory.getInstance();
        WorkflowManager workflowManager= WorkflowManagerFactory.getInstance();
        WorkflowStage stage= stageManager.get(stageId);
        try
        {
            stage.setActive(true);
            stage.setStatus(WorkflowStage.Status.IN_PROGRESS);
            stage.setStartDate(Calendar.getInstance());

            // The stage is saved as active and IN_PROGRESS before any task or permission work, so
            // a later failure leaves it saved in that state.
            workflowManager.saveStage(stage.getWorkFlowId(), stage);

            List<WorkflowTaskFull> taskList= stageManager.getFullTasks(stageId);

            // Each task's group gets permissions on its files before the task is marked
            // INPROGRESS; permission errors there are logged, not thrown, so the loop continues.
            for(WorkflowTaskFull task : taskList)
            {
                createCsSecurityGroup(task);
                task.setStatus(WorkflowTask.Status.INPROGRESS);
                taskDAO.persist(task);
            }

            // File tasks grant per-user permissions; a PersistenceException from them goes to the
            // catch below and aborts the entry.
            List<WorkflowFileTask> fileTasks= stageManager.getFileTasks(stageId);
            for(WorkflowFileTask fileTask : fileTasks)
            {
                createPermanentFilePermission(fileTask);
            }
            Workflow workflow= workflowManager.get(stage.getWorkFlowId());

            for(WorkflowStageEventListener listener : getStageListeners())
            {
                listener.stageEntered(workflow, stage);
            }

            // In the case of optional tasks, there is some special logic needed. 
            // Stage must be calculated for entry, with the same kind of logic used for the exit method.
            if(getStageStatus(taskList) == WorkflowStage.Status.COMPLETE)
            {
                // Required tasks were just set INPROGRESS, so this only fires for a stage whose
                // tasks are all optional, or which has none; such a stage exits immediately and
                // the next stage is entered.
                exit(stage.getId(), true);
            }
        }
        catch(Exception ex)
        {
            String errorMsg;
            // stage is loaded outside the try; if it is null the first setter throws, the catch
            // runs, and the message then cannot name the stage.
            if(stage != null)
                errorMsg =
                        new Formatter().format("Could not enter stage [%s] of workflow [%s]",
                                                                     stage.getTitle(), stage.getWorkFlowId())
                        .toString();
            else
                errorMsg= "Could not enter stage";

            _logger.logError(errorMsg, ex);
            throw new WorkflowException(errorMsg, ex);
        }
    }

    /**
     * Exit the stage and fire stageExited event.
     * 
     * @param stageId
     */
    private void exit(Id stageId, boolean isStageSuccessful)
    {
        // Called with true from transition and enter when a stage completes, and with false from
        // failStage before rolling back.
        WorkflowStageManager stageManager= WorkflowStageManagerFactory.getInstance();
        WorkflowManager workflowManager= WorkflowManagerFactory.getInstance();
        WorkflowStage stage= stageManager.get(stageId);
        stage.setCompletionDate(Calendar.getInstance());
        stage.setActive(false);

        // An unsuccessful exit resets the stage to NOT_STARTED, not FAILED, because it is about to
        // be re-run from the failure stage.
        stage.setStatus(isStageSuccessful ? WorkflowStage.Status.COMPLETE : WorkflowStage.Status.NOT_STARTED);

        WorkflowManagerFactory.getInstance().saveStage(stage.getWorkFlowId(), stage);
        // Group permissions are removed for every task of the stage; per-user entries granted
        // through createPermanentFilePermission are not touched here.
        List<WorkflowTaskFull> tasks= WorkflowStageManagerFactory.getInstance().getFullTasks(stageId);
        for(WorkflowTaskFull fullTask : tasks)
            removeSecurityGroup(fullTask);

        Workflow workflow= WorkflowManagerFactory.getInstance().get(stage.getWorkFlowId());
        for(WorkflowStageEventListener listener : getStageListeners())
        {
            listener.stageExited(workflow, stage, isStageSuccessful);
        }

        if(isStageSuccessful)
        {
            // Example: finishing stage 3 of 3 completes the workflow; finishing stage 2 of 3
            // enters stage 3.
            if(stage.getStageNumber() == workflow.getStageCount())
            {
                completeWorkflow(workflow);
            }
            else
            {
                WorkflowStage nextStage= workflowManager.getByStageNumber(workflow.getId(), stage.getStageNumber() + 1);
                enter(nextStage.getId());
            }
        }
        else
        {
            // A failure stage number of zero or less enters no stage, so the workflow stays where
            // it is.
            int failureStageNum= stage.getFailureStageNumber();

            if(failureStageNum > 0)
            {
                WorkflowStage nextStage= workflowManager.getByStageNumber(workflow.getId(), stage.getFailureStageNumber());
                enter(nextStage.getId());
            }
        }
    }

    /**
     * Rolls a stage that failed back to its configured failure stage, or marks it FAILED if it has
     * none.
     */
    private void failStage(Id failedTaskId, Id stageId) throws WorkflowException
    {
        WorkflowStageManager stageManager= WorkflowStageManagerFactory.getInstance();
        WorkflowStage stage= WorkflowStageManagerFactory.getInstance().get(stageId);
        int failureStageNum= stage.getFailureStageNumber();

        if(failureStageNum > 0)
        {
            WorkflowManager workflowManager= WorkflowManagerFactory.getInstance();
            WorkflowTaskManager taskManager= WorkflowTaskManagerFactory.getInstance();

            // Get the workflow.
            Workflow workflow= workflowManager.get(stage.getWorkFlowId());
            // The comment is posted on the workflow owner's behalf and names the stage that
            // failed.
            BbResourceBundle bundle= BundleManagerFactory.getInstance().getBundle("workflow");
            String failureSubject= bundle.getString("task.comments.msg.stageFailureSubject");
            String failureMessage= bundle.getString("task.comments.msg.stageFailureComment", new String[] {stage.getTitle()});

            WorkflowComment failureComment= new WorkflowComment();
            failureComment.setStatus(WorkflowTask.Status.NONE);
            failureComment.setSubject(failureSubject);
            failureComment.setText(new FormattedText(failureMessage, FormattedText.Type.PLAIN_TEXT));
            failureComment.setDatePosted(Calendar.getInstance());
            failureComment.setUserId(workflow.getOwnerId());

            // Example: failure stage 2 while stage 4 fails resets stages 2, 3 and 4, and every
            // task and assignment in them, to NONE.
            for(int i= failureStageNum; i <= stage.getStageNumber(); i++)
            {
                WorkflowStage currentStage= workflowManager.getByStageNumber(workflow.getId(), i);

                currentStage.setStatus(WorkflowStage.Status.NOT_STARTED);
                workflowManager.saveStage(workflow.getId(), currentStage);

                List<WorkflowTask> tasks=
                        stageManager.getTasks(workflowManager.getByStageNumber(workflow.getId(), i).getId());

                for(WorkflowTask task : tasks)
                {
                    task.setStatus(WorkflowTask.Status.NONE);
                    taskDAO.persist(task);

                    List<WorkflowAssignment> assignments=
                            assignmentDAO.loadAllAssignmentsByTaskId(task.getId());

                    for(WorkflowAssignment assignment : assignments)
                    {
                        assignment.setStatus(WorkflowTask.Status.NONE);
                        assignmentDAO.persist(assignment);
                    }

                    // The task that caused the failure gets no comment; every other reset task
                    // does.
                    if(!task.getId().equals(failedTaskId))
                    {
                        // One comment object is reused for every task, so its id is reset before
                        // each save instead of keeping the id from the previous save.
                        failureComment.setId(Id.UNSET_ID);
                        failureComment.setWorkflowTaskId(task.getId());
                        taskManager.saveComment(failureComment);
                    }
                }
            }

            // exit with false removes this stage's group permissions, notifies stage listeners and
            // then enters the failure stage, which sets its tasks INPROGRESS again.
            exit(stageId, false);
        }
        else
        {
            // Without a failure stage, the stage is marked FAILED and the workflow stays STARTED
            // with no further stage entered.
            stage.setStatus(WorkflowStage.Status.FAILED);
            stageDAO.persist(stage);
        }
    }

    /**
     * Required tasks decide the result, and the first non-SUCCESS one settles it: [SUCCESS,
     * INPROGRESS] gives IN_PROGRESS, a FAILURE gives FAILED, and a list that is empty or all
     * optional gives COMPLETE.
     */
    private static WorkflowStage.Status getStageStatus(List<? extends WorkflowTask> taskList)
    {
        WorkflowStage.Status status= WorkflowStage.Status.COMPLETE;

        for(WorkflowTask task : taskList)
        {
            // if it's optional, we don't really care what state it is in.
            if(task.isOptional())
                continue;

            switch(task.getStatus())
            {
                case SUCCESS:
                    status= WorkflowStage.Status.COMPLETE;
                    break;

                case FAILURE:
                    status= WorkflowStage.Status.FAILED;
                    break;

                case NONE:
                case INPROGRESS:
                    status= WorkflowStage.Status.IN_PROGRESS;
                    break;
            }

            // Once we've decided we've not
            // completed, then save cycles
            // and exit early.
            if(status != WorkflowStage.Status.COMPLETE)
                break;
        }

        return status;
    }

    private void completeWorkflow(Workflow workflow)
    {
        // Sets the end date and the COMPLETE status, saves, and only then notifies workflow
        // listeners.
        WorkflowManager mgr= WorkflowManagerFactory.getInstance();

        workflow.setEndDate(Calendar.getInstance());
        workflow.setStatus(Workflow.Status.COMPLETE);

        mgr.save(workflow);

        for(WorkflowEventListener listener : getWorkflowListeners())
            listener.workflowEnded(workflow);

    }

    private void createPermanentFilePermission(WorkflowFileTask fileTask) throws PersistenceException
    {
        List<WorkflowFile> files= fileTask.getFiles();
        if((files == null) || (files.size() <= 0))
            return;

        // Each assignment's user is mapped to a principal id at that assignment's position in the
        // list.
        String[] principalId= new String[fileTask.getAssignments().size()];
        List<WorkflowAssignment> assignments= fileTask.getAssignments();

        for(WorkflowAssignment assignment : assignments)
            principalId[assignments.indexOf(assignment)]= BlackboardUser.bbUserIdToBridelinPrincipalID(assignment.getUserId());

        // These per-user grants go through the same routine as group grants, but exit and stop
        // only remove the group principal's entries.
        setCsFilePermissions(fileTask.getFiles(), principalId);
    }

    private void createCsSecurityGroup(WorkflowTaskFull task)
    {
        List<WorkflowFile> files= task.getFiles();
        if((files == null) || (files.size() <= 0))
            return;

        try
        {
            // A single principal, the task group's, receives the file permissions.
            String[] principalId= new String[1];
            WorkflowTaskGroup group= new WorkflowTaskGroup(task);
            principalId[0]= group.getPrincipalID();

            setCsFilePermissions(task.getFiles(), principalId);
            // User caches are flushed only after the permissions are set; any failure is logged so
            // that enter still continues.
            for(WorkflowAssignment assignment : task.getAssignments())
                BlackboardUser.flushCache(assignment.getUserId().toExternalString());
        }
        catch(Exception err)
        {
            _logger.logError("Could not create CS Security Group for workflow file.", err);
        }
    }

    /**
     * Applies each file's read, write, remove and manage flags to every given principal on that
     * file.
     */
    private void setCsFilePermissions(List<WorkflowFile> files, String[] principalId)
    {
        Context ctx= BridelinContextUtil.getContext();

        try
        {
            BridelinContextUtil.overrideSecurityManager(ctx);
            for(WorkflowFile wkflwFile : files)
            {
                boolean isManage= wkflwFile.getAllowManage();
                boolean isRead= wkflwFile.getAllowRead();
                boolean isWrite= wkflwFile.getAllowWrite();
                boolean isRemove= wkflwFile.getAllowRemove();

                // The Bridelin entry id is the part after the first '-'.
                String bridelinEntryId= wkflwFile.getFileEntryId().substring(wkflwFile.getFileEntryId().indexOf("-") + 1);
                FileSystemEntry fse= BridelinFileSystemUtil.findFileSystemEntryByRequest(bridelinEntryId, ctx);

                for(String element : principalId)
                {
                    AccessControlEntry ace= fse.getAccessControlEntry(element);

                    // Directories carry both entry and inherited permissions; files only their own.
                    if(fse instanceof FileSystemDirectory)
                    {
                        DirectoryAccessControlEntry dace= (DirectoryAccessControlEntry)ace;

                        // For directories the leading flag is true, and the four file flags are
                        // passed twice, each time in the order read, write, remove, manage.
                        dace.setAccessControlEntry(true, Boolean.valueOf(isRead), Boolean.valueOf(isWrite),
                                Boolean.valueOf(isRemove), Boolean.valueOf(isManage), Boolean.valueOf(isRead),
                                Boolean.valueOf(isWrite), Boolean.valueOf(isRemove), Boolean.valueOf(isManage));
                    }
                    else// its a file
                        ace.setAccessControlEntry(isRead, isWrite, isRemove, isManage);
                }
            }
        }
        catch(Exception xex)
        {
            // An error on one file or principal skips all remaining files, since the try covers
            // the whole loop; it is only logged.
            _logger.logError("Error configuring task group", xex);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
            BridelinContextUtil.restoreSecurityManager(ctx);
        }
    }

    private void removeSecurityGroup(WorkflowTaskFull task)
    {
        WorkflowTaskGroup group= new WorkflowTaskGroup(task);
        Context ctx= BridelinContextUtil.getContext();
        try
        {
            BridelinContextUtil.overrideSecurityManager(ctx);
            for(WorkflowFile file : task.getFiles())
            {
                // The Bridelin entry id is the part after the first '-'.
                String bridelinEntryId= file.getFileEntryId().substring(file.getFileEntryId().indexOf("-") + 1);
                FileSystemEntry fse= BridelinFileSystemUtil.findFileSystemEntryByRequest(bridelinEntryId, ctx);

                // Entries are cleared and then deleted for the task's group principal only.
                AccessControlEntry ace= fse.getAccessControlEntry(group.getPrincipalID());
                // Clear the group's permissions before deleting its entry.
                if(fse instanceof FileSystemDirectory)
                {
                    DirectoryAccessControlEntry dace= (DirectoryAccessControlEntry)ace;

                    dace.setAccessControlEntry(false, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
                            Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
                }
                else
                {
                    ace.setAccessControlEntry(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
                }
                fse.deleteAccessControlEntry(group.getPrincipalID());
            }
            // The principal cache is evicted only after every file was handled without an
            // exception.
            PrincipalManager.removePrincipalFromCache(group.getPrincipalID());
        }
        catch(Exception ex)
        {
            // Errors are logged, not thrown, so exit still notifies listeners and moves to the
            // next stage.
            _logger.logError("Error removing CS file permissions on workflow task.", ex);
        }
        finally
        {
            BridelinContextUtil.releaseContext(ctx);
            BridelinContextUtil.restoreSecurityManager(ctx);
        }
    }

    private static Collection<WorkflowEventListener> getWorkflowListeners()
    {
        return ExtensionRegistryFactory.getInstance().getExtensions(WORKFLOW_EVENT_EXTENSION_POINT);
    }

    /**
     * Public, unlike getWorkflowListeners; both read the extension registry on every call.
     */
    public static Collection<WorkflowStageEventListener> getStageListeners()
    {
        return ExtensionRegistryFactory.getInstance().getExtensions(STAGE_EVENT_EXTENSION_POINT);
    }

}

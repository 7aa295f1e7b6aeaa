package blackboard.cms.workflowengine.service;

import blackboard.cms.workflowengine.ActiveWorkflowsView;
import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowComment;
import blackboard.cms.workflowengine.WorkflowException;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowStageFull;
import blackboard.data.role.PortalRole;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;

import java.util.List;

/**
 * Service for workflow instances: listing, starting, stopping, sharing, stages, subscriptions and
 * task status. reorderStage takes 1 to the stage count plus one and rejects a move that involves
 * the active stage. saveStage ignores the given stage number and appends the stage last.
 * setShareRoles first drops every sharing row for the workflow. copy appends 1 to the name, so
 * "Review" becomes "Review1", and increments that number if the name already exists.
 */
public interface WorkflowManager
{

  /**
   * @param wrkflwId
   */
  public Workflow get(Id wrkflwId) throws WorkflowException;

  /**
   * Unlike listSent and listReceived, this takes no user id.
   */
  public List<Workflow> list() throws WorkflowException;
  
  /**
   * gets all workflows that are pending to begin at a specific time
   */
  public List<Workflow> listReadyToBeScheduled() throws WorkflowException;

  /**
   * @param userId
   */
  public List<Workflow> listSent(Id userId) throws WorkflowException;

  /**
   * @param userId
   */
  public List<Workflow> listReceived(Id userId) throws WorkflowException;

  /**
   * @param userId
   */
  public List<Workflow> listReceivedAndSent(Id userId) throws WorkflowException;

  /**
   * @param userId
   */
  public List<ActiveWorkflowsView> listActiveSent(Id userId) throws WorkflowException;

  /**
   * @param userId
   */
  public List<ActiveWorkflowsView> listActiveReceived(Id userId) throws WorkflowException;

  /**
   * @param userId
   */
  public List<ActiveWorkflowsView> listActiveReceivedAndSent(Id userId)
      throws WorkflowException;

  /**
   * @param workflow
   */
  public void save(Workflow workflow) throws WorkflowException;

  /**
   * stops a workflow in progress
   * @param wrkflwId
   */
  public void stop(Id wrkflwId);

  /**
   * Adds sharing between the specified workflow and roles
   * <p><b>Note: this will drop all shared permissions rows with the specified workflow_pk1!!</b>
   * 
   * @param id id of the Workflow
   * @param portalRoles PortalRoles with permission to view
   */
  public void setShareRoles(Id id, List<PortalRole> portalRoles);
  
  /**
   * Copies the workflow, stages, tasks and taskfiles
   * The new workflows will be have a 1 appended to the end of the name. if it exists, it will
   * be incremented.
   * 
   * You can give users access when the workflow has been copied
   * 
   * This operation is in a transaction.
   * 
   * @param wrkflwId
   */
  @Transaction
  public Workflow copy(Id wrkflwId) throws KeyNotFoundException, PersistenceRuntimeException;

  public void schedule(Id wrkflwId);

  /**
   * Read side of setShareRoles.
   */
  public List<PortalRole> getShareRoles(Id wrkflwId);

  /**
   * Starts the workflow immediately
   * @param wrkflwId
   */
  @Transaction
  public void start(Id wrkflwId);

  /**
   * ScheduledWorkflowQueuedOperation calls this only for an INACTIVE workflow with a non-empty
   * server name, taken from the installation's first virtual host.
   */
  @Transaction
  public void startScheduledWorkflow(Id wrkflwId, String serverName);
  
  
  /**
   * deletes the workflow and all stages, files and contents, and all attached tasks and their associated
   * collaboration items
   * @param wrkflwId
   */
  public void delete(Id wrkflwId);

  /**
   * Sets the status of the given workflow to INACTIVE, un-completing all completed tasks.
   * @param wrkflwId
   */
  public void reset(Id wrkflwId, int position);

  /**
   * Adds a stage to the workflow.
   * Workflow stage must be non-null with a non-null id, title, and description. Ignores
   * the parameter's stage number and puts the new stage at the end of the other stages.
   * 
   * @param stage
   */
  public void saveStage(Id wrkflwId, WorkflowStage stage);
  
  /**
   * Replaces all stages in the workflow with the given list. All stages in the list must have
   * unique ids.
   * 
   * @param stages
   */
  public void setStages(Id wrkflwId, List<WorkflowStage> stages);

  /**
   * Removes a stage from the workflow
   * 
   * Errors: 
   * <ul><li>Stage is not a part of Workflow</li>
   * <li>Stage is currently active</li>
   * </ul>
   * @param stageId
   */
  @Transaction
  public void removeStage(Id wrkflwId, Id stageId) throws KeyNotFoundException, PersistenceRuntimeException;
  
  
  /**
   * Changes orders of all attached stages for the provided Workflow.
   * Stages will get renumbered to allow the provided stageId to run immediately
   * after the provided intendedStageNumber.
   * <p>
   * 
   * KeyNotFoundException - source stage or destination number is invalid
   * WorkflowException - source stage is active or destination number is ACTIVE or past the active stage
   * 
   * @param wrkflwId - id of the workflow to reorder stages for
   * @param stageId - id of the stage to reorder
   * @param newStageNumber - number to put the stage in front of (can be 1 - number_of_stages + 1).
   * @throws KeyNotFoundException, WorkflowException
   */
  @Transaction
  public void reorderStage(Id wrkflwId, Id stageId, int newStageNumber)
    throws KeyNotFoundException, PersistenceRuntimeException, WorkflowException;
  

  /**
   * Gets all stages for this workflow in the order.
   * 
   * @param wrkflwId
   */
  public List<WorkflowStage> getStages(Id wrkflwId);

  /**
   * Gets a particular stage for this workflow
   * 
   * @param wrkflwId
   */
  public WorkflowStage getByStageNumber(Id wrkflwId, int stageNumber);

  /**
   * Gets all the users subscribed to the workflow, and the associated notification kind.
   * <br>Workflow description page
   * 
   * @param wrkflwId
   */
  public List<WorkflowSubscription> getSubscriptions(Id wrkflwId);

  /**
   * Sets all the subscribers for a particular workflow, and sets the
   * NotificationKind for all these subscribers
   * 
   * @param notificationKind
   * @param wrkflwId
   * @param userIds
   */
  @Transaction
  public void setSubscriptions(Workflow.NotificationKind notificationKind, Id wrkflwId, List<Id> userIds);

  /**
   * Returns the notification level a user has chosen for a workflow.
   * If the user doesn't have any specific subscription level saved, the lowest level is returned.
   * 
   * @param wrkflwId
   * @param userId
   */
  public Workflow.NotificationKind getRequestedNotificationKind(Id wrkflwId, Id userId);
  
  
  /**
   * Gets all stages that have all their chain of items populated, the latter
   * being all content information, and the internal WorkflowTasks that are
   * attached to the stage.
   * 
   * @param wrkflwId
   */
  public List<WorkflowStageFull> getStagesFull(Id wrkflwId);

  /**
   * Returns the current running stage for this workflow
   * 
   * @param wrkflwId
   */
  public WorkflowStage getCurrentStage(Id wrkflwId);

  /**
   * Perform an update to the status of a task.
   *
   * If marking a task complete, then any attached users who haven't declined can
   * complete the task. If the status is set to TRANSITIONING or COMPLETE,
   * the workflow task will use the comment param and set the status of each user's
   * assignment.
   *
   *<br><i>If the parameter is provided,</i> a comment will be added to all assignments.
   *<br>No comment will be added to the task.
   *
   * If user tries to mark something complete and they're not attached, throws an exception.
   *
   * @param wrkflwId - id of workflow
   * @param stageId - stageid that task is attached to
   * @param taskId - id of task to operate on
   * @param status - status to set the task to
   * @param comment
   * @throws  KeyNotFoundException if any of the ids are not valid
   * @throws PersistenceRuntimeException
   */
  @Transaction
  public void updateTaskStatus(Id wrkflwId, Id stageId, Id taskId,
      blackboard.cms.workflowengine.WorkflowTask.Status status, WorkflowComment comment)
      throws KeyNotFoundException, PersistenceRuntimeException;


  /**
   * Perform an update to the status of a task.
   *
   *<br>No comment will be added by the operation.
   *
   *@throws PersistenceRuntimeException
   *@throws KeyNotFoundException if any of the ids are not valid
   * Useful when when importing a workflow.
   *
   * @param wrkflwId - id of workflow
   * @param stageId - stageid that task is attached to
   * @param taskId - id of task to operate on
   * @param status - status to set the task to
   */
  @Transaction
  public void overrideTaskStatus(Id wrkflwId, Id stageId, Id taskId,
      blackboard.cms.workflowengine.WorkflowTask.Status status) throws KeyNotFoundException, PersistenceRuntimeException;
}

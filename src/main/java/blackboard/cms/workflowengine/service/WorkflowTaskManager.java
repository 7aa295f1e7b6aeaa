package blackboard.cms.workflowengine.service;

import blackboard.cms.workflowengine.UserTaskInfo;
import blackboard.cms.workflowengine.WorkflowAssignment;
import blackboard.cms.workflowengine.WorkflowComment;
import blackboard.cms.workflowengine.WorkflowException;
import blackboard.cms.workflowengine.WorkflowFile;
import blackboard.cms.workflowengine.WorkflowFileTask;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.WorkflowTaskChange;
import blackboard.cms.workflowengine.WorkflowTaskFull;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;

import java.util.List;

/**
 * Task-level operations: assignments, comments, change events and file tasks. reset sets a task
 * back to NOTSTARTED. getComments returns comments oldest first. deleteAssignmentById deletes by
 * id alone with no security check. saveComment expects access to have been verified on the
 * WorkflowComment before it is called.
 */
public interface WorkflowTaskManager
{
   
   /**
    * gets a task by the given id
    * 
    * @param taskId
    */
   public WorkflowTask get(Id taskId);
    
    /**
     * Gets a workflowfiletask
     *
     * @param taskId
     */
    public WorkflowFileTask getFileTask(Id taskId);

   /**
    * sets the status of the given task to NOTSTARTED
    * @param taskId
    */
   public void reset(Id taskId);

  /**
   * Returns a list of comments for a user that have been added to the task, ordered by timestamp
   * ascending. The WorkflowAssignment is retrieved as well.
   * <p>
   * When all assignments have transitioned or turned down, comments
   * from a release feed in. The same is the case when the status
   * of the task is INPROGRESS or TRANSITIONED. Comments from assignments
   * of COMPLETED transitions must be retrieved.
   * <p>The user status is hardcoded here, because the ui strings that need to be
   * translated are hardcoded as well and this logic is re-used on the middle tier.
   * <p>
   * The <i>getStatus()</i> function for the comment should be used in order to get the real status.
   *
   * @param taskId
   */
  public List<WorkflowComment> getComments(Id taskId);

  /**
   * Provide a comment Id and it will be removed from the Task and
   * also from the taskassignment.
   * 
   * @param commentId
   */
  public void removeComment(Id commentId);
   
   /**
    * gets the assignments of this task. 
    * 
    * @param taskId
    */
    public List<WorkflowAssignment> getAssignments(Id taskId);
   
   
   /**
    * Get a list of events that have happened other the task's lifecycle so far.
    * 
    * @param taskId
    */
   public List<WorkflowTaskChange> getEvents(Id taskId);
   
   /**
    * saves the assignment with any modifications. Use a full WorkflowTaskFull object
    * for saving, if wanting to save task modifications
    * 
    * @param assignment
    * @throws WorkflowException
    */
   public void saveAssignment(WorkflowAssignment assignment) throws WorkflowException;

   /**
    * Creates an external link data object and attaches it to the task
    * @throws WorkflowException
    */
   @Transaction
   public void saveTask(WorkflowTaskFull task, List<Id> fileIds, List<Id> oldFileIdsFromCopy, List<String> oldCollabIdsFromCopy, List<WorkflowFile> files) throws WorkflowException;

   @Transaction
   public void saveFileTask(WorkflowFileTask fileTask, List<Id> oldFileIdsFromCopy, List<WorkflowFile> files) throws WorkflowException;
     

   /**
    * Deletes the attached TaskAssignment when you have the attached content
    * info as well.
    * 
    * <p>Note: Bypasses any security layer by deleting the assignment based on its id
    * 
    * @param assignmentId
    * @throws WorkflowException
    */
    public void deleteAssignmentById(Id assignmentId) throws WorkflowException;

   /**
    * Gets data for a WorkflowComment. Access verification would be done in WorkflowComment.
    * 
    * @param commentId
    * @throws WorkflowException
    */
    public WorkflowComment getCommentById(Id commentId) throws WorkflowException;
   
   /**
    * Persists any changes made to the WorkflowComment object. 
    * <p>Do access verification on WorkflowComment prior to any db action
    * 
    * @param comment
    * @throws WorkflowException
    */
    public void saveComment(WorkflowComment comment) throws WorkflowException;

    /**
     * Get tasks of a particular user
     * 
     * @param userId
     */
  public List<UserTaskInfo> getTasksByUserId(Id userId) throws WorkflowException;

  /**
   * Variant of getTasksByUserId that also takes three status flags.
   */
  public List<UserTaskInfo> getTasksByUserIdandTaskStatus(final Id userId, boolean isNewStatus,
       boolean isInProgressStatus, boolean isCompletedStatus)
       throws WorkflowException;

  /**
   * These lookups declare KeyNotFoundException as well as WorkflowException; get and getFileTask
   * declare neither.
   */
  public WorkflowTaskFull getFullTaskByTaskId(Id taskId) throws WorkflowException, KeyNotFoundException;

  public WorkflowFileTask getFileTaskByTaskId(Id taskId)
      throws WorkflowException, KeyNotFoundException;
   
   
   /**
    * Detaches adds mapped to this workflow task and all permissions associated to this content object.
    * This is mainly done for moving a workflow from one area to another. Having attachments and permissions
    * not work across different areas just doesn't make much sense.
    * 
    * @param taskId
    */
    public void detachCSItem(Id taskId) throws WorkflowException;

    /**
     * Builds the copy of the existing title then checks to see if
     * the title is within the maximum length
     *
     * @param task
     */
    public String getCopyName(WorkflowTask task);
}

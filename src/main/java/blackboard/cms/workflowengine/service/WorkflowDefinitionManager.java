package blackboard.cms.workflowengine.service;

import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowDefinition;
import blackboard.cms.workflowengine.WorkflowDefinitionFilter;
import blackboard.cms.workflowengine.WorkflowException;
import blackboard.cms.workflowengine.WorkflowFile;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowStageFull;
import blackboard.data.role.PortalRole;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Manages workflow definitions, their stages, sharing and instantiation. reorderStage takes a
 * target from 1 to the stage count plus one: with 3 stages, 1 moves the stage to the front and 4
 * moves it to the end. copy appends "2" to the title, so "Review" becomes "Review2".
 * instantiateWorkflow starts at once when startDate is null and schedules otherwise. A null
 * taskCustomizations map keeps every file and assignee from the definition.
 */
public interface WorkflowDefinitionManager {
   /**
    * Scope for search: every definition, those the user created, or those shared.
    */
   public enum SearchType { ALL, OWNED, SHARED }

   
	/**
	 * Gets a WorkflowDefinition based on the id
	 * 
	 * @param wrkflDefId
	 * @return the WorkflowDefinition or null if no such WorkflowDefinition exists
	 */
	public WorkflowDefinition find(Id wrkflDefId) throws WorkflowException;

    /**
     * Get all workflows in the system.
     *
     * @return a list of workflows, oldest first
     * @throws WorkflowException
     */
    public List<WorkflowDefinition> findAll() throws WorkflowException;

    /**
     * Get all workflows the user has permission to view, create, or instantiate.
     * The returned list is sorted by the date created, oldest first.
     *
     * @param userId
     * @return a list of workflows, oldest first
     * @throws WorkflowException
     */
    public List<WorkflowDefinition> findAllAccessible(Id userId) throws WorkflowException;

    /**
     * Search for all workflows based on: 1) who created, 2) who shared, 3) how the workflow was shared
     *
     * @param userId
     * @return a list of workflows, oldest first
     * @throws WorkflowException
     */
    public List<WorkflowDefinition> search(SearchType searchType, Id userId, WorkflowDefinitionFilter filter)
        throws WorkflowException;
   
    /**
     * Determines is a user can access a WorkflowDefinition form a display perspective
     * 
     * @param wrkflDefId - id of the WorkflowDefintion to look up
     * @param userId - id of the user to determine access levels for.
     */
    public boolean isAccessible(Id wrkflDefId, Id userId);
    
    /**
     * save the provided WorkflowDefinition
     * 
     * @param wrkflDef
     */
    public void save(WorkflowDefinition wrkflDef) throws WorkflowException;
    
   /**
    * Removes a WorkflowDefinition and all dependent objects
    * 
    * @param wrkflDefId
    */
   @Transaction
   public void remove(Id wrkflDefId) throws PersistenceRuntimeException;
   
   /**
    * Copies the workflow definition as well as any dependent Stages, Tasks, and TaskFiles.
    * Note: TaskFiles provided by the user when starting the workflow are NOT copied.
    * The new definition will be sharable and have an incremented title "<old_title>2"
    * 
    * @param wrkflDefId - id of the source workflow definition to copy
    * @param ownerId - new parent of the copied workflow definition
    */
   @Transaction
   public WorkflowDefinition copy(Id wrkflDefId, Id ownerId)
       throws KeyNotFoundException, PersistenceRuntimeException;
   
   /**
    * returns a list of all the stages assigned to the provided workflow
    * the list will be sorted by stagenumber
    * 
    * @param wrkflDefId - id of the workflow defintion stages to return
    */
   public List<WorkflowStage> getStages(Id wrkflDefId) throws WorkflowException;
   
   /**
    * Looks up one stage of the definition by its stage number, the same number getStages sorts by.
    */
   public WorkflowStage getByStageNumber(Id wrkflDefId, int stageNumber);
   
   
   /**
    * returns a list of stages that have been fully populated and represent
    * the provided WorkflowDefinition
    * 
    * @param wrkflDefId
    */
   public List<WorkflowStageFull> getStagesFull(Id wrkflDefId) throws WorkflowException;
   
   /**
    * Files attached to the definition with the given id.
    */
   public List<WorkflowFile> getFilesByDefinitionId(Id id) throws WorkflowException;

   /**
    * Saves the provided WorkflowStage
    * 
    * @param wrkflDefId
    * @param stage
    */
   public void saveStage(Id wrkflDefId, WorkflowStage stage) throws WorkflowException;

    /**
    * Changes orders of all attached stages for the provided WorkflowDefinition.
    * Stages will get renumbered to allow the provided stageId to run immediately
    * after the provided intendedStageNumber.
    * 
    * @param wrkflDefId - id of the workflow defintion to reorder stages for
    * @param stageId - id of the stage to reorder
    * @param newStageNumber - number to put the stage in front of (can be 1 - number_of_stages + 1).
    */
   public void reorderStage(Id wrkflDefId, Id stageId, int newStageNumber)
   throws KeyNotFoundException, PersistenceRuntimeException;
   
   
    /**
     * Enables or disables the ability for users to create shared WorkflowDefinitions.
     * If enabled, provide a list of roles that can create the shared definitions.
     *
     */
    public void setSharingRoles(boolean enabled, List<Id> roleIds, List<Id> courseRoleIds);
   
    /**
     * Allows or denies the specified user from creating shared workflows.
     * 
     * @param userId
     */
    public boolean userCanShareWorkflowDefinitions(Id userId);
    
    
    /**
     * Instantiates the workflow based on provided defintion.
     * Populates files and task assignees conditionally depending on a few optional parameters.<br>
     * When taskCustomizations is null, all files and assignees defined in the definition will be populated.<br>
     * 
     * @param wd
     * @param ownerId
     * @param title - the title to have the instantiated workflow
     * @param notificationKind
     * @param taskCustomizations 
     * @param startDate - null means run immediately, otherwise the workflow will get scheduled
     * @return instantiated workflow
     * @throws WorkflowException
     */
    @Transaction
    public Workflow instantiateWorkflow(WorkflowDefinition wd, Id ownerId, String title,
        Workflow.NotificationKind notificationKind, HashMap<Id, TaskCustomizations> taskCustomizations,
        boolean setAsOwnerAssignee, Calendar startDate)
    throws WorkflowException;
    
    /**
     * Using this method to make a Workflow definition shared or unshared.
     * <br>Strange coding for a Workflow definition to be private and still have associated roles. So using this
     * to enforce this situation.
     * 
     * @param workflowDefinitionId
     * @param sharingKind
     * @throws WorkflowException
     */
    @Transaction
    public void setSharing(Id workflowDefinitionId, WorkflowDefinition.SharingKind sharingKind, List<PortalRole> roles)
    	throws WorkflowException;

    /**
     * Clears every role the definition is shared with.
     */
    public void removeAllSharedRoles(Id workflowDefinitionId) throws WorkflowException;
    
    /**
     * Roles the definition is currently shared with, as set by setSharing.
     */
    public List<PortalRole> getSharedRoles(Id workflowDefinitionId) throws WorkflowException;

  /**
   * Per-task overrides passed to instantiateWorkflow, keyed by Id in its map. Because it is
   * declared inside an interface, it is implicitly public and static and needs no outer instance.
   */
  public class TaskCustomizations
  {
      public Calendar dueDate;
      public List<WorkflowFile> addedFiles;
      public List<Id> removedFileIds;

      /**
       * Leaves all three fields null.
       */
      public TaskCustomizations() {}
      /**
       * The lists are kept by reference, not copied, so later changes by the caller show through.
       */
      public TaskCustomizations(Calendar dueDate, List<WorkflowFile> addedFiles,
          List<Id> removedFileIds) {
        this.dueDate = dueDate;
        this.addedFiles = addedFiles;
        this.removedFileIds = removedFileIds;
      }
  }
}

package blackboard.cms.workflowengine.service;

import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowAction;
import blackboard.cms.workflowengine.WorkflowException;
import blackboard.cms.workflowengine.WorkflowFileTask;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowStageFull;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.WorkflowTaskFull;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;

import java.util.List;

/**
 * Stage-level operations: tasks, file tasks, and entry and exit actions. get and getFullByStageId
 * return null for an unknown stage rather than throwing. setTasks replaces the stage's whole task
 * list, while saveTask and saveFileTask attach a single task. stopWorkflow halts processing the
 * same way an exit action that stops the workflow would. Obtained through
 * WorkflowStageManagerFactory, which does not wrap the instance with TransactionInterfaceFactory.
 */
public interface WorkflowStageManager
{
   
   /**
    * gets a stage based on id
    * returns null if not found
    * 
    * @param stageId
    */
   public WorkflowStage get(Id stageId);
   
   /**
    * gets a stagefull based on stageid
    * returns null if not found
    *
    * @param stageId
    */
    public WorkflowStageFull getFullByStageId(Id stageId);

   /**
    * Attaches an action to run on entry of this stage 
    * 
    * @param stageId
    * @param action
    */
   public void attachEntryAction(Id stageId, WorkflowAction action);
   
   /**
    * Attaches an action to run on exiting this stage
    * 
    * @param stageId
    * @param action
    */
   public void attachExitAction(Id stageId, WorkflowAction action);
   
   /**
    * Sets the status of every task in this stage
    * @param stageId
    */
   public void reset(Id stageId);
   
   /**
    * attaches a task to the stage
    * 
    * @param stageId
    * @param task
    */
   public void saveTask(Id stageId, WorkflowTask task);

    /**
     * attaches a workflowfiletask to the stage
     *
     * @param stageId
     * @param fileTask
     */
    public void saveFileTask(Id stageId, WorkflowFileTask fileTask);
   
   /**
    * sets the tasks to the provided list, clearly
    *  
    * @param stageId
    * @param tasks
    */
   public void setTasks(Id stageId, List<WorkflowTask> tasks);
    
   /**
    * Removes the specified task from the specified stage
    *
    * @param stageId - id of stage task should be removed from
    * @param taskId - id of task to remove
    */
   public void removeTask(Id stageId, Id taskId);

   /**
    * returns a list of tasks attached to the specified stage
    * 
    * @param stageId
    */
   public List<WorkflowTask> getTasks(Id stageId);
    
   /**
    * Gets all the selected files from the stage
    * @param stageId
    */
   public List<WorkflowFileTask> getFileTasks(Id stageId);

    
   /**
    * returns a list of fully populated WorkflowTaskFull objects; which contain
    * all relevant content and workflow tasks
    * 
    * @param stageId
    */
   public List<WorkflowTaskFull> getFullTasks(Id stageId);

   /**
    * Copies the content objects into each task, for each task in the specified
    * stage.
    * 
    * @param taskId
    * @param stageId
    */
    public void copyTask(Id taskId, Id stageId) throws KeyNotFoundException, PersistenceRuntimeException;

    /**
     * stops a workflow being processed by acting as if an exit action
     * wanted to stop the processing
     *
     * @param wrkflw
     * @throws WorkflowException
     */
    public void stopWorkflow(Workflow wrkflw) throws WorkflowException;
}

package blackboard.cms.workflowengine.service;

import blackboard.db.Transaction;
import blackboard.persist.Id;

/**
 * StateManager methods deal with the movement of the workflow to different
 * statuses and task statuses
 */
public interface StateManager
{

  /**
   * @param wrkflwId
   */
  @Transaction
  public void start(Id wrkflwId);

  @Transaction
  public void startScheduledWorkflow(Id wrkflwId, String serverName);

  /**
   * @param wrkflwId
   */
  @Transaction
  public void stop(Id wrkflwId);

  /**
   * a transition of a task to a new status. The transition can be done only if
   * the wrkflw is in an active state.
   *
   * @param wrkflwId
   * @param stageId
   * @param taskId
   * @param status
   */
  @Transaction
  public void transition(Id wrkflwId, Id stageId, Id taskId,
      blackboard.cms.workflowengine.WorkflowTask.Status status);

  /**
   * a transition of a task to a new status regardless of the workflow state.
   *
   * @param wrkflwId
   * @param stageId
   * @param taskId
   * @param status
   *
   */
  @Transaction
  public void overrideTransition(Id wrkflwId, Id stageId, Id taskId,
      blackboard.cms.workflowengine.WorkflowTask.Status status);

}

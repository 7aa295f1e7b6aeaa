package blackboard.cms.workflowengine;

/**
 * An action taken by a user on a workflow task. Implementers of this interface apply the logic specified for a
 * given action running against a workflow and a workflow task.
 * 
 */

public interface WorkflowAction
{
  /**
   * onTaskId is typed Object, so each implementer decides which id form it accepts.
   */
  public void performAction(Workflow flow, WorkflowStage forStage, Object onTaskId);
}

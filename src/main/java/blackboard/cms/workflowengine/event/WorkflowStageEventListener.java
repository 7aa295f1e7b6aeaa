/*
 * Declares the callbacks for a workflow stage being entered or exited; on exit, the flag tells
 * whether leaving that stage ends the workflow.
 */
package blackboard.cms.workflowengine.event;

import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowStage;

/**
 * Interface for listening to Workflow Stage-wide events
 * 
 */
public interface WorkflowStageEventListener
{

  void stageEntered(Workflow workflow, WorkflowStage stage);

  void stageExited(Workflow workflow, WorkflowStage stage, boolean isEndOfWorkflow);

}

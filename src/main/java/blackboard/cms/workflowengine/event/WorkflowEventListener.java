/*
 * Declares the callbacks for workflow-wide events: a start (plain or scheduled, each with a
 * restart flag, and a host name for scheduled starts), an end, a stop, a task update and a
 * completed file-permission task.
 */
package blackboard.cms.workflowengine.event;

import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowFileTask;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowTask;

/**
 * Interface for listening to Workflow-wide events
 */
public interface WorkflowEventListener
{

  void workflowStarted(Workflow workflow, boolean isRestart);

  void scheduledWorkflowStarted(Workflow workflow, boolean isRestart, String hostName);
  
  void workflowEnded(Workflow workflow);

  void workflowStopped(Workflow workflow);

  void taskUpdated(WorkflowStage stage, WorkflowTask task);

  void filePermissionTaskCompleted(WorkflowStage workflowStage,
      WorkflowFileTask wft);

}

/*
 * Gives WorkflowEventListener an implementation whose six callbacks all have empty bodies, so a
 * subclass overrides only the workflow events it cares about and gets no-op behavior for the rest.
 */
package blackboard.cms.workflowengine.event;

import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowFileTask;
import blackboard.cms.workflowengine.WorkflowStage;
import blackboard.cms.workflowengine.WorkflowTask;

public class WorkflowEventAdapter implements WorkflowEventListener {

    public void filePermissionTaskCompleted(WorkflowStage stage,
            WorkflowFileTask fileTask) {
    }

    public void taskUpdated(WorkflowStage stage, WorkflowTask task) {
    }

    public void workflowEnded(Workflow workflow) {
    }

    public void workflowStarted(Workflow workflow, boolean isRestart) {
    }

    /**
     * Also empty, so a subclass that handles workflowStarted must override this too if it wants
     * scheduled starts.
     */
    public void scheduledWorkflowStarted(Workflow workflow, boolean isRestart, String hostName) {   	
    }

    public void workflowStopped(Workflow workflow) {
    }

}

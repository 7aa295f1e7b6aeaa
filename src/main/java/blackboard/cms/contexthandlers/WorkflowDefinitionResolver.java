/*
 * Answers context lookups under three keys for a workflow or workflow definition and an optional
 * task, holding them either as given or loaded by Id. resolve matches method names without regard
 * to case; id, workflow_id and name read the definition, while task_name and task_id read the
 * task.
 */
package blackboard.cms.contexthandlers;

import blackboard.cms.workflowengine.Workflow;
import blackboard.cms.workflowengine.WorkflowDefinition;
import blackboard.cms.workflowengine.WorkflowException;
import blackboard.cms.workflowengine.WorkflowTask;
import blackboard.cms.workflowengine.service.WorkflowDefinitionManagerFactory;
import blackboard.cms.workflowengine.service.WorkflowManagerFactory;
import blackboard.cms.workflowengine.service.WorkflowTaskManagerFactory;
import blackboard.persist.Id;
import blackboard.util.resolver.ResolverComponent;

public class WorkflowDefinitionResolver implements ResolverComponent
{

  private WorkflowDefinition _workflowDefinition;
  private WorkflowTask _task;

  public WorkflowDefinitionResolver(WorkflowDefinition def)
  {
      this._workflowDefinition = def;
  }

  /**
   * Creates a resolver for the given workflow and task.
   * @param workflow
   * @param task
   */
  public WorkflowDefinitionResolver(Workflow workflow, WorkflowTask task)
  {
      this._workflowDefinition = workflow;
      this._task = task;
  }



  /**
   * Creates a resolver using the given id and a taskId
   * @param workflowId
   * @param taskId
   */
  public WorkflowDefinitionResolver(Id workflowId, Id taskId)
  {
	  // The id's data type picks the manager: a Workflow id goes to the workflow manager, a
	  // WorkflowDefinition id to the definition manager, and any other type throws
	  // WorkflowException before a task is loaded.
	  if (workflowId.getDataType().equals(Workflow.DATA_TYPE))
	  {
		  this._workflowDefinition = WorkflowManagerFactory.getInstance().get(workflowId);
	  }
	  else if (workflowId.getDataType().equals(WorkflowDefinition.DATA_TYPE))
	  {
		  this._workflowDefinition = WorkflowDefinitionManagerFactory.getInstance().find(workflowId);
	  }
	  else
	  {
		  throw new WorkflowException("ID with invalid data type passed into resolver: " + workflowId.getDataType());
	  }
	  // A null taskId leaves _task null, so task_name and task_id then fall through to the empty
	  // string.
	  if (taskId != null)
	  {
		  this._task = WorkflowTaskManagerFactory.getInstance().get(taskId);
	  }

  }

  @Override
	public String[] getKeys() {

      return new String[]{"workflow_definition", "workflow", "workflow_task"};
	}

  @Override
	public String resolve(String method, String[] attributes) {

      if (method.equalsIgnoreCase("id"))
          return this._workflowDefinition.getId().toExternalString();

	// id and workflow_id both return the definition's external id, so either key yields the same
	// value whether a Workflow or a plain definition is held.
	if (method.equalsIgnoreCase("workflow_id"))
          return this._workflowDefinition.getId().toExternalString();

      if (method.equalsIgnoreCase("name"))
          return this._workflowDefinition.getTitle();

      if (method.equalsIgnoreCase("task_name") && _task != null)
          return _task.getTitle();

      if (method.equalsIgnoreCase("task_id") && _task != null)
	  {
          return _task.getId().toExternalString();
	  }

      // Unknown methods, and task methods when no task is held, return "" rather than null.
      return "";
	}
}

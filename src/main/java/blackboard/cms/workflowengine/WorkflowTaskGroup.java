package blackboard.cms.workflowengine;

import blackboard.cms.workflowengine.service.WorkflowTaskManagerFactory;
import blackboard.cms.bridelin.impl.BaseGroup;
import blackboard.persist.Id;

public class WorkflowTaskGroup extends BaseGroup {
	/**
	 * Prefix for principal ids that belong to workflow task groups.
	 */
	public static final String PRINCIPAL_ID_PREFIX = "CS:WkFlowTask:";

	private final WorkflowTask _task;

	/**
	 * Constructor using WorkflowTask
	 * 
	 * @param task
	 */
	public WorkflowTaskGroup(WorkflowTask task) {
		_task = task;
	}

	/**
	 * Constructor using the id of a WorkflowTask
	 * 
	 * @param taskId
	 */
	public WorkflowTaskGroup(Id taskId) {
		// Loads the task once, at construction. Later changes to the stored task are not seen by
		// this group.
		_task = WorkflowTaskManagerFactory.getInstance().get(taskId);
	}

	/**
	 * Return id of Group, the external id of the task.
	 */
	@Override
	public String getID() {
		// The group ID is the task id's external string.
		return _task.getId().getExternalString();
	}

	/**
	 * Gets identifier of the Group.
	 */
	@Override
	public String getIdentifier() {
		return _task.getTitle();
	}

	/**
	 * Gets displayable title of the group
	 */
	@Override
	public String getDisplayTitle() {
		// Requires the task to have a description; a null description throws NullPointerException.
		return _task.getDescription().getText();
	}

	/**
	 * Get the principal id prefix associated with this group.
	 *
	 * @return Principal id prefix for this group.
	 */
	@Override
	protected String getPrincipalPrefix() {
		return PRINCIPAL_ID_PREFIX;
	}

	@Override
    public String getDisplayName()
	{
		return _task.getTitle();
	}
}

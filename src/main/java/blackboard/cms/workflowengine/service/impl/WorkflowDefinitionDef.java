/*
 * Declares string constants, one for each workflow definition property; each value is the key text
 * used for that property.
 */
package blackboard.cms.workflowengine.service.impl;

/**
 * Constants for Workflow Definition DB schema
 */
public interface WorkflowDefinitionDef
{
	public static final String TITLE             = "title";
	public static final String DESCRIPTION       = "description";
	public static final String OWNER             = "ownerId";
	public static final String EMAIL_UPDATES     = "emailUpdates";
	public static final String ALLOW_SUBSCRIPTIONS = "allowSubscriptions";
	public static final String STAGE_END_EMAIL   = "stageEndEmail";
	/**
	 * The constant's value, not its name, is the key text, so renaming the constant leaves the key
	 * unchanged.
	 */
	public static final String TASK_READY_EMAIL   = "tastReadyEmail";
	public static final String WORKFLOW_END_EMAIL = "wrkflEndEmail";
	public static final String WORKFLOW_STOP_EMAIL = "wrkflStopEmail";
	public static final String SHARING_KIND = "sharingKind";
	public static final String SUCCESS_TASK_LABEL = "successTaskLabel";
	public static final String FAILURE_TASK_LABEL = "failureTaskLabel";
	public static final String INPROGRESS_TASK_LABEL = "InProgressTaskLabel";
	/**
	 * Key for the definition flag; WorkflowDefinitionDAO.persist calls setDefinition(true) before
	 * saving.
	 */
	public static final String IS_DEFINITION = "definition";
}

/*
 * Holds the property key names for a workflow transition event: extension key, arguments, stage ID
 * and on-entry setting, added to IdentifiableDef's keys.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.data.IdentifiableDef;

public interface WorkflowTranstionEventDef extends IdentifiableDef
{
  public static final String EXTENSION_KEY = "extensionKey";
  public static final String ARGUMENTS = "args";
  public static final String WORKFLOW_STAGE_ID = "workFlowStageId";
  public static final String ON_ENTRY = "onEntry";
}

/*
 * Property names used in WorkflowFileTask mappings: the owning stage's id and the task type.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Definition of the WorkflowFileTask.
 */
public interface WorkflowFileTaskDef extends IdentifiableDef {
  public static final String WORKFLOW_STAGE_ID = "workFlowStageId";
  public static final String TYPE = "type";
}

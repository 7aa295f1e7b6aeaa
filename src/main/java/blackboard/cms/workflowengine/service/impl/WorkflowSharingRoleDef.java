/*
 * Names the workflowId and institutionRoleId properties that WorkflowSharingRoleDAO uses to join
 * sharing rows to portal roles.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Definitions for the workflow sharing roles.
 */
public interface WorkflowSharingRoleDef extends IdentifiableDef
{
  public final static String WORKFLOW_DEFINITION_ID = "workflowId";

  public final static String INSTITUTION_ROLE_ID = "institutionRoleId";
}

/*
 * Defines string keys for a workflow stage's persisted properties, on top of the identifiable
 * keys. These cover title, description, owning container, next and failure stage links, stage
 * numbers, active flag, start and completion dates and status.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.data.IdentifiableDef;

public abstract interface WorkflowStageDef extends IdentifiableDef
{
  public static final String TITLE = "title";
  public static final String DESCRIPTION = "description";
  public static final String WORKFLOW_CONTAINER_ID = "workFlowContainerId";
  public static final String NEXT_STAGE_ID = "nextStageId";
  public static final String FAILURE_STAGE_ID = "failureStageId";
  public static final String ACTIVE = "active";
  public static final String STAGE_NUMBER = "stageNumber";
  public static final String FAILURE_STAGE_NUMBER = "failureStageNumber";
  public static final String COMPLETION_DATE = "completionDate";
  public static final String START_DATE = "startDate";
  public static final String STATUS = "status";
}

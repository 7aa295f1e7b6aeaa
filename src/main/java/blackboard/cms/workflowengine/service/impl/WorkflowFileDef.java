/*
 * Property names used in WorkflowFile mappings: the owner ids that WorkflowFileDAO's select and
 * delete criteria compare against, the file entry's path and id, and four permission flags, all
 * given as plain strings.
 */
package blackboard.cms.workflowengine.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Definition of the WorkflowFile.
 */
public interface WorkflowFileDef extends IdentifiableDef {
  public static final String WORKFLOW_TASK_ID = "taskId";
  public static final String WORKFLOW_STAGE_ID = "stageId";
  
  public static final String WORKFLOW_ID = "workflowId";
  
  public static final String FILE_ENTRY_PATH = "fileEntryPath";
  public static final String FILE_ENTRY_ID = "fileEntryId";
  
  public static final String ALLOW_READ = "allowRead";
  public static final String ALLOW_WRITE = "allowWrote";
  public static final String ALLOW_REMOVE = "allowRemove";
  public static final String ALLOW_MANAGE = "allowManage";
}

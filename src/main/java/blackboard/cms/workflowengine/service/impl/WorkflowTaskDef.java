/*
 * Property keys for workflow tasks: description, due date, text format, optional flag, title,
 * status and approval kind. They extend the file task keys, so a task definition also includes
 * every WorkflowFileTaskDef key.
 */
package blackboard.cms.workflowengine.service.impl;

public abstract interface WorkflowTaskDef extends WorkflowFileTaskDef
{
  public static final String DESCRIPTION = "description";
  public static final String DUE_DATE = "dueDate";
  public static final String TEXT_FORMAT = "textFormat";
  public static final String OPTIONAL = "optional";
  public static final String TITLE = "title";
  public static final String STATUS = "status";
  public static final String APPROVAL_KIND = "approvalKind";
}

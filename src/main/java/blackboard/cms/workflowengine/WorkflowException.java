package blackboard.cms.workflowengine;

/**
 * Thrown when a workflow operation cannot be carried out: an invalid state transition, a failure while
 * saving or loading workflow data, or an operation the workflow engine does not offer.
 */
public class WorkflowException extends RuntimeException
{

  /**
   * Keep this value fixed so that serialized instances stay readable. The exception is unchecked,
   * so callers need not declare it.
   */
  private static final long serialVersionUID = 6025830417583650217L;

  public WorkflowException()
  {
    super();
  }

  public WorkflowException(String message)
  {
    super(message);
  }

  public WorkflowException(String message, Throwable cause)
  {
    super(message, cause);
  }
}

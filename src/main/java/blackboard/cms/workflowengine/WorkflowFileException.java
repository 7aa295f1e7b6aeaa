/*
 * Checked exception for workflow file failures; each constructor passes its message and cause
 * straight to Exception.
 */
package blackboard.cms.workflowengine;

public class WorkflowFileException extends Exception
{

  private static final long serialVersionUID = -3255746193703242111L;

  public WorkflowFileException()
  {

  }

  public WorkflowFileException(String message, Throwable problem)
  {

    super(message, problem);
  }

  public WorkflowFileException(String message)
  {
    super(message);
  }

  public WorkflowFileException(Throwable cause)
  {
    super(cause);

  }
}

/*
 * Stand-in of the course-management server's runtime exception that wraps a cause.
 */
package blackboard.base;

public class NestedRuntimeException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public NestedRuntimeException(String message)
  {
    super(message);
  }

  public NestedRuntimeException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public NestedRuntimeException(Throwable cause)
  {
    super(cause);
  }
}

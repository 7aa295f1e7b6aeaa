/*
 * Stand-in of the course-management server's service error.
 */
package blackboard.platform;

public class BbServiceException extends Exception
{
  private static final long serialVersionUID = 1L;

  public BbServiceException(String message, Throwable cause)
  {
    super(message, cause);
  }
}

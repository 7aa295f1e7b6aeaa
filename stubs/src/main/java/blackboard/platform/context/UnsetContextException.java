/*
 * Stand-in of the course-management server's error for a context value that is not set.
 */
package blackboard.platform.context;

public class UnsetContextException extends RuntimeException
{
  private static final long serialVersionUID = 1L;
}

/*
 * Stand-in of the course-management server's persistence exception.
 */
package blackboard.persist;

public class KeyNotFoundException extends PersistenceException
{
  private static final long serialVersionUID = 1L;

  public KeyNotFoundException(String message)
  {
    super(message);
  }

  public KeyNotFoundException(String message, Throwable cause)
  {
    super(message, cause);
  }
}

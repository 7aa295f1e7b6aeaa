/*
 * Stand-in of the course-management server's unchecked persistence exception.
 */
package blackboard.persist;

import blackboard.base.NestedRuntimeException;

public class PersistenceRuntimeException extends NestedRuntimeException
{
  private static final long serialVersionUID = 1L;

  public PersistenceRuntimeException(String message)
  {
    super(message);
  }

  public PersistenceRuntimeException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public PersistenceRuntimeException(Throwable cause)
  {
    super(cause);
  }

  /** True when a KeyNotFoundException (no such object) caused this exception. */
  public boolean getIsKeyNotFoundException()
  {
    for (Throwable t = getCause(); t != null; t = t.getCause())
    {
      if (t instanceof KeyNotFoundException)
      {
        return true;
      }
    }
    return false;
  }
}

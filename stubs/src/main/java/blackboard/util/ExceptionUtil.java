/*
 * Stand-in of the course-management server's exception helpers.
 */
package blackboard.util;

public class ExceptionUtil
{
  /** Rethrows a ThreadDeath (a thread being stopped must not be swallowed by a catch-all). */
  public static void checkForThreadDeath(Throwable t)
  {
    if (t instanceof ThreadDeath)
    {
      throw (ThreadDeath) t;
    }
  }

  /** The innermost cause of the error (the error itself when it has none). */
  public static Throwable getRootCause(Throwable t)
  {
    Throwable root = t;
    while (root != null && root.getCause() != null && root.getCause() != root)
    {
      root = root.getCause();
    }
    return root;
  }
}

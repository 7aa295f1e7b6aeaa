/*
 * Stand-in of the course-management server's context manager factory.
 */
package blackboard.platform.context;

import blackboard.platform.context.impl.ContextManagerServerImpl;

public class ContextManagerFactory
{
  private static final ContextManager INSTANCE = new ContextManagerServerImpl();

  public static ContextManager getInstance()
  {
    return INSTANCE;
  }
}

/*
 * Stand-in of the course-management server's context cache: objects loaded once per context (request
 * or tool run) are kept as attributes of the current context.
 */
package blackboard.util;

import blackboard.platform.context.ContextManagerFactory;

public class ContextCachingLoader
{
  public static void attachObjectToContext(String prefix, String method, String key, Object obj)
  {
    ContextManagerFactory.getInstance().getContext().setAttribute(prefix + method + "." + key, obj);
  }

  /** The cached object, or null. */
  public static Object retrieveObjectFromContext(String prefix, String method, String key)
  {
    return ContextManagerFactory.getInstance().getContext().getAttribute(prefix + method + "." + key);
  }
}

/*
 * Stand-in of the course-management server's per-thread list of page resources (scripts, styles) that a
 * page includes.
 */
package blackboard.platform.servlet;

public class JspResourceIncludeUtil
{
  private static final ThreadLocal<JspResourceIncludeUtil> THREAD_INSTANCE = new ThreadLocal<JspResourceIncludeUtil>();

  /** The instance of the current thread (made on first use). */
  public static JspResourceIncludeUtil getThreadInstance()
  {
    JspResourceIncludeUtil util = THREAD_INSTANCE.get();
    if (util == null)
    {
      util = new JspResourceIncludeUtil();
      THREAD_INSTANCE.set(util);
    }
    return util;
  }

  /** Puts back an instance saved with getThreadInstance(); null starts a fresh one on next use. */
  public static void restoreThreadInstance(JspResourceIncludeUtil util)
  {
    if (util == null)
    {
      THREAD_INSTANCE.remove();
    }
    else
    {
      THREAD_INSTANCE.set(util);
    }
  }
}

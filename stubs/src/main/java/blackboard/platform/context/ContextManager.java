/*
 * Stand-in of the course-management server's context manager: sets, returns and releases the context
 * of the current thread.
 */
package blackboard.platform.context;

import blackboard.platform.vxi.data.VirtualInstallation;

import javax.servlet.http.HttpServletRequest;

public interface ContextManager
{
  Context setContext(VirtualInstallation vi);

  Context setContext(HttpServletRequest request);

  Context getContext();

  void releaseContext();
}

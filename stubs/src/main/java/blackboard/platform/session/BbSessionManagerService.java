/*
 * Stand-in of the course-management server's session manager service.
 */
package blackboard.platform.session;

import blackboard.data.user.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface BbSessionManagerService
{
  /** The session of the request, or a NullSession when it has none. */
  BbSession getSession(HttpServletRequest request);

  /** The session of the request; a new unauthenticated one (its cookie added to the response) when it has none. */
  BbSession safeGetSession(HttpServletRequest request, HttpServletResponse response);

  void authenticateSession(User user, BbSession session);
}

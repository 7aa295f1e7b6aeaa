/*
 * Stand-in of the course-management server's session cookie helper.
 */
package blackboard.platform.servlet;

import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.session.impl.NullSession;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionCookieUtil
{
  /** The id of the given session (of the request's session when null), or null for no session. */
  public static String getSessionId(HttpServletRequest request, BbSession session)
  {
    BbSession s = session != null ? session : BbSessionManagerServiceFactory.getInstance().getSession(request);
    return s instanceof NullSession ? null : s.getBbSessionId();
  }

  /** Adds the cookie of the request's session to the response. */
  public static void addSessionCookie(HttpServletRequest request, HttpServletResponse response)
  {
    String id = getSessionId(request, null);
    if (id != null && response != null)
    {
      Cookie cookie = new Cookie(RequestSessionFilter.SESSION_COOKIE_NAME, id);
      cookie.setPath("/");
      response.addCookie(cookie);
    }
  }
}

/*
 * Stand-in of the course-management server's session filter: names the session cookie of a request.
 */
package blackboard.platform.servlet;

import blackboard.platform.session.CookieUtil;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class RequestSessionFilter
{
  public static final String SESSION_COOKIE_NAME = "session_id";

  /** The session cookie of the request, or null; secure is accepted for the callers (one cookie name here). */
  public static Cookie getSessionCookie(HttpServletRequest request, boolean secure)
  {
    return CookieUtil.getCookie(request, SESSION_COOKIE_NAME, false);
  }
}

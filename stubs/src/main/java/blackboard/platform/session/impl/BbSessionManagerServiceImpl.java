/*
 * Stand-in of the course-management server's session manager: sessions live in memory for the life of
 * the process and are found through the "session_id" cookie of a request.
 */
package blackboard.platform.session.impl;

import blackboard.data.user.User;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.servlet.RequestSessionFilter;
import blackboard.platform.servlet.SessionCookieUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceEx;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BbSessionManagerServiceImpl implements BbSessionManagerServiceEx
{
  /** Request attribute holding the session found or made for the request. */
  public static final String SESSION_ATTRIBUTE = "bb.session";
  /** Request attribute set (to the hash of the session id) when a new session was made for the request. */
  public static final String NEW_SESSION_ATTRIBUTE = "int-session-id";

  private final Map<String, BbSession> _sessions = new ConcurrentHashMap<String, BbSession>();

  public BbSession getSession(HttpServletRequest request)
  {
    if (request == null)
    {
      return new NullSession();
    }
    Object cached = request.getAttribute(SESSION_ATTRIBUTE);
    if (cached instanceof BbSession)
    {
      return (BbSession) cached;
    }
    Cookie cookie = RequestSessionFilter.getSessionCookie(request, false);
    BbSession session = cookie == null ? null : _sessions.get(cookie.getValue());
    if (session == null)
    {
      return new NullSession();
    }
    request.setAttribute(SESSION_ATTRIBUTE, session);
    return session;
  }

  public BbSession safeGetSession(HttpServletRequest request, HttpServletResponse response)
  {
    BbSession session = getSession(request);
    if (!(session instanceof NullSession))
    {
      return session;
    }
    session = new BbSession(UUID.randomUUID().toString().replace("-", ""));
    _sessions.put(session.getBbSessionId(), session);
    if (request != null)
    {
      request.setAttribute(SESSION_ATTRIBUTE, session);
      request.setAttribute(NEW_SESSION_ATTRIBUTE, SecurityUtil.getHashValue(session.getBbSessionId()));
      if (response != null)
      {
        SessionCookieUtil.addSessionCookie(request, response);
      }
    }
    return session;
  }

  public void authenticateSession(User user, BbSession session)
  {
    session.associateUser(user.getId(), true);
  }
}

/*
 * Stand-in of the course-management server's log-in check of a request. The request carries
 * "user_id", "one_time_token" (the challenge made by generateChallenge of this manager) and
 * "encoded_pw" or "encoded_pw_unicode" = hash(hash(password) + token).
 */
package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpAuthManager
{
  private final HttpServletRequest _request;
  private String _challenge;
  private User _account;

  public HttpAuthManager(HttpServletRequest request, HttpServletResponse response)
  {
    _request = request;
  }

  public String generateChallenge()
  {
    _challenge = UUID.randomUUID().toString().replace("-", "").toUpperCase();
    return _challenge;
  }

  public boolean validateSession()
  {
    _account = null;
    String userName = _request.getParameter("user_id");
    String token = _request.getParameter("one_time_token");
    if (userName == null || userName.length() == 0 || token == null || !token.equals(_challenge))
    {
      return false;
    }
    try
    {
      User user = RdbmsAuthModule.loadUser(userName);
      String stored = user.getPassword();
      String expected = stored == null ? null : SecurityUtil.getHashValue(stored.toUpperCase() + token);
      if (expected != null && (expected.equalsIgnoreCase(_request.getParameter("encoded_pw"))
                               || expected.equalsIgnoreCase(_request.getParameter("encoded_pw_unicode"))))
      {
        _account = user;
      }
      return _account != null;
    }
    catch (BbSecurityException e)
    {
      LogServiceFactory.getInstance().logDebug("Log-in of " + userName + " refused", e);
      return false;
    }
  }

  /** The user validated by the last validateSession(), or null. */
  public User getAuthenticationAccount()
  {
    return _account;
  }
}

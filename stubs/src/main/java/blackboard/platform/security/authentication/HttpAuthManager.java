/*
 * Stand-in of the course-management server's log-in check of a request. The request carries
 * "user_id" and either "one_time_token" (a challenge made by generateChallenge of this manager) with
 * "encoded_pw"/"encoded_pw_unicode" = hash(hash(password) + token), or, without a token, the
 * Base64 password in "encoded_pw"/"encoded_pw_unicode".
 */
package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;

import java.nio.charset.Charset;
import java.util.Base64;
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
    if (userName == null || userName.length() == 0)
    {
      return false;
    }
    try
    {
      User user = RdbmsAuthModule.loadUser(userName);
      String stored = user.getPassword();
      String token = _request.getParameter("one_time_token");
      boolean valid;
      if (token != null && token.length() > 0)
      {
        String expected = stored == null ? null : SecurityUtil.getHashValue(stored.toUpperCase() + token);
        valid = token.equals(_challenge) && expected != null
                && (expected.equalsIgnoreCase(_request.getParameter("encoded_pw"))
                    || expected.equalsIgnoreCase(_request.getParameter("encoded_pw_unicode")));
      }
      else
      {
        valid = matches(stored, _request.getParameter("encoded_pw"), "ISO-8859-1")
                || matches(stored, _request.getParameter("encoded_pw_unicode"), "UTF-8");
      }
      if (valid)
      {
        _account = user;
      }
      return valid;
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

  private static boolean matches(String stored, String base64Password, String encoding)
  {
    if (stored == null || base64Password == null)
    {
      return false;
    }
    try
    {
      String password = new String(Base64.getDecoder().decode(base64Password.trim()), Charset.forName(encoding));
      return SecurityUtil.getHashValue(password).equalsIgnoreCase(stored);
    }
    catch (IllegalArgumentException e)
    {
      return false;
    }
  }
}

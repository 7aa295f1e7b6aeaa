/*
 * Stand-in of the course-management server's authentication manager: checks a user name and password
 * with the installed authentication module (HttpAuthConfig).
 */
package blackboard.platform.authentication;

import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.authentication.BbAuthenticationFailedException;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.platform.security.authentication.HttpAuthConfig;
import blackboard.platform.security.authentication.HttpAuthModule;
import blackboard.platform.security.authentication.IUserPassAuthModule;

import javax.servlet.http.HttpServletRequest;

public class AuthenticationManager
{
  public static class Factory
  {
    private static final AuthenticationManager INSTANCE = new AuthenticationManager();

    public static AuthenticationManager getInstance()
    {
      return INSTANCE;
    }
  }

  public ValidationSummary validateUser(String userName, String password, HttpServletRequest request)
  {
    HttpAuthModule module = HttpAuthConfig.getModule(HttpAuthConfig.getInstalledAuthType());
    if (!(module instanceof IUserPassAuthModule))
    {
      return new ValidationSummary(ValidationStatus.Error, null);
    }
    try
    {
      return new ValidationSummary(ValidationStatus.Success,
                                   ((IUserPassAuthModule) module).getUserFromUsernamePassword(userName, password));
    }
    catch (BbAuthenticationFailedException e)
    {
      return new ValidationSummary(ValidationStatus.Failure, null);
    }
    catch (BbSecurityException e)
    {
      LogServiceFactory.getInstance().logError("Cannot check the credentials of " + userName, e);
      return new ValidationSummary(ValidationStatus.Error, null);
    }
  }
}

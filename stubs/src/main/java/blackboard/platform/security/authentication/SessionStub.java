/*
 * Stand-in of the course-management server's session helper of a request: associates the request's
 * session with a user without authenticating it (the guest user, for example).
 */
package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;

import javax.servlet.http.HttpServletRequest;

public class SessionStub
{
  private final HttpServletRequest _request;

  public SessionStub(HttpServletRequest request)
  {
    _request = request;
  }

  public void associateSessionWithUser(String userName) throws BbSecurityException
  {
    BbSession session = BbSessionManagerServiceFactory.getInstance().safeGetSession(_request, null);
    try
    {
      User user = UserDbLoader.Default.getInstance().loadByUserName(userName);
      session.associateUser(user.getId(), false);
    }
    catch (KeyNotFoundException e)
    {
      throw new BbAuthenticationFailedException("No user " + userName);
    }
    catch (PersistenceException e)
    {
      throw new BbSecurityException("Cannot load user " + userName, e);
    }
  }
}

/*
 * Stand-in of the course-management server's database authentication: the user is a row of users, its
 * password column holds the upper-case hex MD5 of the password (SecurityUtil.getHashValue), and the
 * account must be available.
 */
package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.security.SecurityUtil;

public class RdbmsAuthModule implements IUserPassAuthModule
{
  public static final String AUTH_TYPE = "rdbms";

  public User getUserFromUsernamePassword(String userName, String password) throws BbSecurityException
  {
    if (userName == null || password == null)
    {
      throw new BbAuthenticationFailedException("No user name or password");
    }
    User user = loadUser(userName);
    if (!SecurityUtil.getHashValue(password).equalsIgnoreCase(user.getPassword()))
    {
      throw new BbAuthenticationFailedException("Wrong password for " + userName);
    }
    return user;
  }

  /** The available user of the name; BbAuthenticationFailedException when there is none. */
  static User loadUser(String userName) throws BbSecurityException
  {
    try
    {
      User user = UserDbLoader.Default.getInstance().loadByUserName(userName);
      if (!user.getIsAvailable())
      {
        throw new BbAuthenticationFailedException("User " + userName + " is not available");
      }
      return user;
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

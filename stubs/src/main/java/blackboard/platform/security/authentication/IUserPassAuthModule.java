/*
 * Stand-in of the course-management server's authentication module that checks a user name and password.
 */
package blackboard.platform.security.authentication;

import blackboard.data.user.User;

public interface IUserPassAuthModule extends HttpAuthModule
{
  /** The user of the name when the password is right; BbAuthenticationFailedException otherwise. */
  User getUserFromUsernamePassword(String userName, String password) throws BbSecurityException;
}

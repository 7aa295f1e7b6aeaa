/*
 * Stand-in of the course-management server's resolver of the "user" template variables: id,
 * user_name, given_name, family_name, email.
 */
package blackboard.util.resolver;

import blackboard.data.user.User;

public class UserResolver implements ResolverComponent
{
  private final User _user;

  public UserResolver(User user)
  {
    _user = user;
  }

  public String[] getKeys()
  {
    return new String[] { "user" };
  }

  public String resolve(String method, String[] attributes)
  {
    if (_user == null)
    {
      return null;
    }
    if ("id".equalsIgnoreCase(method))
    {
      return _user.getId().toExternalString();
    }
    if ("user_name".equalsIgnoreCase(method))
    {
      return _user.getUserName();
    }
    if ("given_name".equalsIgnoreCase(method))
    {
      return _user.getGivenName();
    }
    if ("family_name".equalsIgnoreCase(method))
    {
      return _user.getFamilyName();
    }
    if ("email".equalsIgnoreCase(method))
    {
      return _user.getEmailAddress();
    }
    return null;
  }
}

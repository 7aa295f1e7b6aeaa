/*
 * Stand-in of the course-management server's per-user data item: key, value and scope.
 */
package blackboard.platform.session;

public class UserData
{
  private final String _key;
  private final String _value;
  private final UserDataService.Scope _scope;

  public UserData(String key, String value, UserDataService.Scope scope)
  {
    _key = key;
    _value = value;
    _scope = scope;
  }

  public String getKey()
  {
    return _key;
  }

  public String getValue()
  {
    return _value;
  }

  public UserDataService.Scope getScope()
  {
    return _scope;
  }
}

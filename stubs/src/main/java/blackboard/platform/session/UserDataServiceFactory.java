/*
 * Stand-in of the course-management server's per-user data service factory. The stand-in stores no
 * per-user data, so every key answers its default.
 */
package blackboard.platform.session;

public class UserDataServiceFactory
{
  private static final UserDataService INSTANCE = new UserDataService()
  {
    public String getString(String key, Scope scope, String defaultValue)
    {
      return defaultValue;
    }
  };

  public static UserDataService getInstance()
  {
    return INSTANCE;
  }
}

/*
 * Stand-in of the course-management server's per-user data item: key, value and scope.
 */
package blackboard.platform.session;

public class UserData
{
  public UserData(String key, String value, UserDataService.Scope scope)
  {
  }
}

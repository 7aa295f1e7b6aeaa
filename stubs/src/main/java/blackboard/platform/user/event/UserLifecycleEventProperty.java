/*
 * Stand-in of the course-management server's changed user property (name, old and new value).
 */
package blackboard.platform.user.event;

public class UserLifecycleEventProperty
{
  private final String _property;
  private final String _oldValue;
  private final String _newValue;

  public UserLifecycleEventProperty(String property, String oldValue, String newValue)
  {
    _property = property;
    _oldValue = oldValue;
    _newValue = newValue;
  }

  public String getProperty()
  {
    return _property;
  }

  public String getOldValue()
  {
    return _oldValue;
  }

  public String getNewValue()
  {
    return _newValue;
  }
}

/*
 * Stand-in of the course-management server's changed user property (name, old and new value).
 */
package blackboard.platform.user.event;

public class UserLifecycleEventProperty
{
  private String _property;
  private String _oldValue;
  private String _newValue;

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

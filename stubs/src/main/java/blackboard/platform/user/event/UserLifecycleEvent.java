/*
 * Stand-in of the course-management server's user lifecycle event: a user was updated (with the changed
 * properties) or deleted.
 */
package blackboard.platform.user.event;

import blackboard.persist.Id;

import java.util.List;

public class UserLifecycleEvent
{
  public enum EventType
  {
    UPDATE, DELETE
  }

  private EventType _eventType;
  private Id _userId;
  private List<UserLifecycleEventProperty> _properties;

  public EventType getEventType()
  {
    return _eventType;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public List<UserLifecycleEventProperty> getProperties()
  {
    return _properties;
  }
}

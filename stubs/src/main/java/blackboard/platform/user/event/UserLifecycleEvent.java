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

  private final EventType _eventType;
  private final Id _userId;
  private final List<UserLifecycleEventProperty> _properties;

  public UserLifecycleEvent(EventType eventType, Id userId, List<UserLifecycleEventProperty> properties)
  {
    _eventType = eventType;
    _userId = userId;
    _properties = properties;
  }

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

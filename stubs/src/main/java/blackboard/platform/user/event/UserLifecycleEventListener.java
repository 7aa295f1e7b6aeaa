/*
 * Stand-in of the course-management server's user lifecycle listener.
 */
package blackboard.platform.user.event;

public interface UserLifecycleEventListener
{
  /** Handles the event; false tells the host that the listener could not do its work. */
  boolean processUserEvent(UserLifecycleEvent event) throws Exception;
}

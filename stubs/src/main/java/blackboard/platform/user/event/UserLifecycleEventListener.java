/*
 * Stand-in of the course-management server's user lifecycle listener.
 */
package blackboard.platform.user.event;

public interface UserLifecycleEventListener
{
}

/*
 * Stand-in of the course-management server's extended permission manager of the content system.
 */
package blackboard.platform.contentsystem.manager;

public interface SecurityManagerEx extends SecurityManager
{
}

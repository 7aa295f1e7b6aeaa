/*
 * Stand-in of the course-management server's extended session manager service.
 */
package blackboard.platform.session;

public interface BbSessionManagerServiceEx extends BbSessionManagerService
{
}

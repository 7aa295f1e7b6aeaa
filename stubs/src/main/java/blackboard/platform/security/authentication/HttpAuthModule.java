/*
 * Stand-in of the course-management server's HTTP authentication module.
 */
package blackboard.platform.security.authentication;

public interface HttpAuthModule
{
}

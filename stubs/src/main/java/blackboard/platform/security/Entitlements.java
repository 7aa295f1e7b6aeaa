/*
 * Stand-in of the course-management server's set of entitlements.
 */
package blackboard.platform.security;

public interface Entitlements
{
}

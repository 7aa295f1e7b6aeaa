/*
 * Stand-in of the course-management server's security context (a scope in which entitlements apply).
 */
package blackboard.platform.security;

public interface SecurityContext
{
}

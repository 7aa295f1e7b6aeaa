/*
 * Stand-in of the course-management server's list of entitlements.
 */
package blackboard.platform.security;

public class EntitlementList implements Entitlements
{
}

/*
 * Stand-in of the course-management server's content-system helper for course folder quotas.
 */
package blackboard.platform.contentsystem.util;

public interface CSUtil
{
}

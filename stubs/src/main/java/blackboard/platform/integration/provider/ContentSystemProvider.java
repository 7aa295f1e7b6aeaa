/*
 * Stand-in of the course-management server's content-system provider of an LMS integration.
 */
package blackboard.platform.integration.provider;

public interface ContentSystemProvider
{
  void updateContentSystemAvailability(boolean available);
}

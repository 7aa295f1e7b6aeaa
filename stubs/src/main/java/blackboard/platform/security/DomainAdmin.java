/*
 * Stand-in of the course-management server's domain administrator assignment.
 */
package blackboard.platform.security;

import blackboard.persist.Id;

public interface DomainAdmin
{
  Id getDomainId();
}

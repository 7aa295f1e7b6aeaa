/*
 * Stand-in of the course-management server's domain manager.
 */
package blackboard.platform.security;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface DomainManager
{
  List<DomainAdmin> getUserDomainAdmins(Id userId) throws PersistenceException;

  Domain getDomain(String domainId) throws PersistenceException;
}

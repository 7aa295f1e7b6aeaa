/*
 * Stand-in of the course-management server's domain manager factory. The stand-in server defines no
 * administrative domains: no user administers one.
 */
package blackboard.platform.security;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;

import java.util.Collections;
import java.util.List;

public class DomainManagerFactory
{
  private static final DomainManager INSTANCE = new DomainManager()
  {
    public List<DomainAdmin> getUserDomainAdmins(Id userId)
    {
      return Collections.emptyList();
    }

    public Domain getDomain(String domainId) throws KeyNotFoundException
    {
      throw new KeyNotFoundException("No domain " + domainId);
    }
  };

  public static DomainManager getInstance()
  {
    return INSTANCE;
  }
}

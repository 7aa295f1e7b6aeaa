/*
 * Stand-in of the course-management server's search manager of the content system.
 */
package blackboard.platform.contentsystem.manager;

import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;

import java.util.List;

public interface SearchManager
{
  List<Resource> search(String nameFilter) throws PersistenceException;

  List<Resource> searchByDaslString(String daslQuery) throws PersistenceException;
}

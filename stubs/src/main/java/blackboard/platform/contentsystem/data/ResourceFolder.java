/*
 * Stand-in of the course-management server's content-system folder.
 */
package blackboard.platform.contentsystem.data;

import blackboard.persist.PersistenceException;

import java.util.List;

public interface ResourceFolder extends Resource
{
  List<String> getDirectoryListing() throws PersistenceException;
}

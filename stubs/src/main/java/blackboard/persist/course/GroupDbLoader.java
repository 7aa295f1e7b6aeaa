/*
 * Stand-in of the course-management server's course group loader (table groups).
 */
package blackboard.persist.course;

import blackboard.data.course.Group;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface GroupDbLoader extends Loader
{
  String TYPE = "GroupDbLoader";
  DbLoaderFactory<GroupDbLoader> Default = DbLoaderFactory.newInstance(GroupDbLoader.class, TYPE);

  Group loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}

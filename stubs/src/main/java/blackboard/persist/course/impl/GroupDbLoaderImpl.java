/*
 * Stand-in of the course-management server's course group loader: reads table groups.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;

public class GroupDbLoaderImpl extends NewBaseDbLoader<Group> implements GroupDbLoader
{
  public Group loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(GroupDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, con);
  }
}

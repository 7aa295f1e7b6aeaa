/*
 * Stand-in of the course-management server's loader of a file row as a child file (files.parent_pk1).
 */
package blackboard.persist.content.impl;

import blackboard.data.content.ChildFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;

public class ChildFileDbLoaderImpl extends NewBaseDbLoader<ChildFile>
{
  private static final ChildFileDbLoaderImpl INSTANCE = new ChildFileDbLoaderImpl();

  public static ChildFileDbLoaderImpl getInstance()
  {
    return INSTANCE;
  }

  public ChildFile loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public ChildFile loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ChildFileDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, con);
  }
}

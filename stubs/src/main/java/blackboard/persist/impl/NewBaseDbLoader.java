/*
 * Stand-in of the course-management server's base of map-driven loaders.
 */
package blackboard.persist.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public abstract class NewBaseDbLoader<T>
{
  /** Runs the query; its first result, KeyNotFoundException when there is none. */
  @SuppressWarnings("unchecked")
  protected T loadObject(SelectQuery query, Connection con) throws KeyNotFoundException, PersistenceException
  {
    query.run(con);
    Object result = query.getResult();
    if (result == null)
    {
      throw new KeyNotFoundException("No object found by " + query.getClass().getSimpleName());
    }
    return (T) result;
  }

  @SuppressWarnings("unchecked")
  protected List<T> loadList(SelectQuery query, Connection con) throws PersistenceException
  {
    query.run(con);
    return query.getResults();
  }
}

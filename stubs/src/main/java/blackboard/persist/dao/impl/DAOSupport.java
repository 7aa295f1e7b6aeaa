/*
 * Stand-in of the course-management server's data access support of a SimpleDAO: runs queries on the
 * DAO's map; database failures are thrown as PersistenceRuntimeException.
 */
package blackboard.persist.dao.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.util.List;

public class DAOSupport<T>
{
  private final DbObjectMap _map;

  public DAOSupport(DbObjectMap map)
  {
    _map = map;
  }

  public DbObjectMap getMap()
  {
    return _map;
  }

  public void execute(Query query)
  {
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e.getMessage(), e);
    }
  }

  @SuppressWarnings("unchecked")
  public <E> List<E> loadList(SelectQuery query)
  {
    execute(query);
    return query.getResults();
  }

  /** The first result of the query; KeyNotFoundException when there is none. */
  @SuppressWarnings("unchecked")
  public T load(SelectQuery query) throws KeyNotFoundException
  {
    execute(query);
    Object result = query.getResult();
    if (result == null)
    {
      throw new KeyNotFoundException("No row of " + _map.getTableName() + " found");
    }
    return (T) result;
  }

  public void delete(Query query)
  {
    execute(query);
  }
}

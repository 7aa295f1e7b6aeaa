/*
 * Stand-in of the course-management server's base of map-driven persisters: validates the object, then
 * inserts or updates its row (RowWriter); with bInTransaction in a transaction of its own.
 */
package blackboard.persist.impl;

import blackboard.data.IRootObject;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class NewBaseDbPersister<T>
{
  private final boolean _inTransaction;

  protected NewBaseDbPersister(boolean bInTransaction)
  {
    _inTransaction = bInTransaction;
  }

  protected void doPersist(final DbObjectMap map, final T obj, Connection con)
    throws ValidationException, PersistenceException
  {
    if (obj instanceof IRootObject)
    {
      ((IRootObject) obj).validate();
    }
    if (con == null && _inTransaction)
    {
      ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction("persist " + map.getTableName())
      {
        public void run(Connection txCon) throws PersistenceException
        {
          store(map, obj, txCon);
        }
      });
    }
    else
    {
      store(map, obj, con);
    }
  }

  private static void store(DbObjectMap map, Object obj, Connection con) throws PersistenceException
  {
    Connection c = con != null ? con : ConnectionManager.getDefaultConnection();
    try
    {
      RowWriter.store(map, obj, c);
    }
    catch (SQLException e)
    {
      throw new PersistenceException("Cannot store into " + map.getTableName() + ": " + e.getMessage(), e);
    }
    finally
    {
      if (con == null)
      {
        ConnectionManager.releaseDefaultConnection(c);
      }
    }
  }

  protected void runQuery(Query query, Connection con) throws PersistenceException
  {
    query.run(con);
  }
}

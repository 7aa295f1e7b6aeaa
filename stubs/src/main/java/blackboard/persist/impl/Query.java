/*
 * Stand-in of the course-management server's database query: runs on the caller's connection or, for
 * null, on a connection of the ConnectionManager (the thread's transaction connection when one runs).
 */
package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.Container;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class Query
{
  protected BbDatabase _bbDatabase = BbDatabase.getDefaultInstance();

  public Container getContainer()
  {
    return DatabaseContainer.getDefaultInstance();
  }

  public void run() throws PersistenceException
  {
    run(null);
  }

  public void run(Connection con) throws PersistenceException
  {
    Connection c = con != null ? con : ConnectionManager.getDefaultConnection();
    try
    {
      executeQuery(c);
    }
    catch (SQLException e)
    {
      throw new PersistenceException(getClass().getName() + " failed: " + e.getMessage(), e);
    }
    finally
    {
      if (con == null)
      {
        ConnectionManager.releaseDefaultConnection(c);
      }
    }
  }

  protected abstract void executeQuery(Connection con) throws SQLException, PersistenceException;
}

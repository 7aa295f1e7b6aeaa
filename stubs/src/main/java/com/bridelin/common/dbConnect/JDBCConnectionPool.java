// Stand-in of the Bridelin storage server: lends connections to the database of a document store.
package com.bridelin.common.dbConnect;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.impl.Db;

import java.sql.Connection;
import java.sql.SQLException;

public class JDBCConnectionPool
{
  private static final ThreadLocal<Connection> TRANSACTION = new ThreadLocal<Connection>();

  /** While set, connections lent to this thread share the given connection (and its transaction). */
  public static void setTransactionConnection(Connection con)
  {
    if (con == null)
    {
      TRANSACTION.remove();
    }
    else
    {
      TRANSACTION.set(con);
    }
  }

  public static JDBCConnection borrowConnection(String docstoreName) throws BridelinException
  {
    try
    {
      Connection shared = TRANSACTION.get();
      if (shared != null)
      {
        return new JDBCConnection(shared, shared.setSavepoint());
      }
      Connection con = Db.separateConnection();
      con.setAutoCommit(false);
      return new JDBCConnection(con, null);
    }
    catch (SQLException e)
    {
      throw new BridelinException("No connection for document store " + docstoreName, e);
    }
  }

  public static void returnConnection(JDBCConnection con) throws BridelinException
  {
    if (!con.isShared())
    {
      try
      {
        con.getConnection().rollback();
        con.getConnection().close();
      }
      catch (SQLException e)
      {
        throw new BridelinException("Cannot return a connection", e);
      }
    }
  }
}

// Stand-in of the Bridelin storage server: a connection to the database of a document store (the host database).
// A connection lent while the store works inside a transaction shares that transaction: rollback() then undoes
// only what was done through this connection.
package com.bridelin.common.dbConnect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Savepoint;

public class JDBCConnection
{
  private final Connection _con;
  private final Savepoint _savepoint;

  JDBCConnection(Connection con, Savepoint savepoint)
  {
    _con = con;
    _savepoint = savepoint;
  }

  Connection getConnection()
  {
    return _con;
  }

  boolean isShared()
  {
    return _savepoint != null;
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    return _con.prepareStatement(sql);
  }

  public void rollback() throws SQLException
  {
    if (_savepoint != null)
    {
      _con.rollback(_savepoint);
    }
    else
    {
      _con.rollback();
    }
  }
}

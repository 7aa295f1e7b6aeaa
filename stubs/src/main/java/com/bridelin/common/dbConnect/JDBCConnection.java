// Stand-in of the Bridelin storage server: a connection to the host database; one lent inside a store transaction
// shares it, and its rollback() undoes only what was done through it.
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

/*
 * Stand-in of the course-management server's stored procedure call: "{call name(?, ...)}" with one
 * placeholder per declared input parameter, bound by the subclass in marshallParams.
 */
package blackboard.persist.impl;

import blackboard.db.DbUtil;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class StoredProcedureQuery extends Query
{
  private final String _procedureName;
  private final List<String> _parameters = new ArrayList<String>();

  public StoredProcedureQuery(String procedureName)
  {
    _procedureName = procedureName;
  }

  public void addInputParameter(String name)
  {
    _parameters.add(name);
  }

  /** The 1-based position of the parameter in the call. */
  public int getColumnPosition(String name)
  {
    int i = _parameters.indexOf(name);
    if (i < 0)
    {
      throw new IllegalArgumentException("No parameter " + name + " of " + _procedureName);
    }
    return i + 1;
  }

  protected abstract void marshallParams(CallableStatement stmt) throws SQLException, PersistenceException;

  @Override
  protected void executeQuery(Connection con) throws SQLException, PersistenceException
  {
    StringBuilder sql = new StringBuilder("{call ").append(_procedureName).append('(');
    for (int i = 0; i < _parameters.size(); i++)
    {
      sql.append(i > 0 ? ", ?" : "?");
    }
    CallableStatement stmt = con.prepareCall(sql.append(")}").toString());
    try
    {
      marshallParams(stmt);
      stmt.execute();
    }
    finally
    {
      DbUtil.close(stmt);
    }
  }
}

/*
 * Stand-in of the course-management server's select query: subclasses prepare the statement and
 * turn each row into a result.
 */
package blackboard.persist.impl;

import blackboard.db.DbUtil;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public abstract class SelectQuery extends Query
{
  private final List<Object> _results = new ArrayList<Object>();

  protected abstract Statement prepareStatement(Connection con) throws SQLException, PersistenceException;

  protected abstract void processRow(ResultSet rst) throws SQLException, PersistenceException;

  /** Handles all rows; by default each one through processRow. */
  protected void processResults(ResultSet rst) throws SQLException, PersistenceException
  {
    while (rst.next())
    {
      processRow(rst);
    }
  }

  @Override
  protected void executeQuery(Connection con) throws SQLException, PersistenceException
  {
    _results.clear();
    Statement stmt = prepareStatement(con);
    ResultSet rst = null;
    try
    {
      rst = ((PreparedStatement) stmt).executeQuery();
      processResults(rst);
    }
    finally
    {
      DbUtil.close(rst);
      DbUtil.close(stmt);
    }
  }

  protected void addResult(Object result)
  {
    _results.add(result);
  }

  @SuppressWarnings("rawtypes")
  public List getResults()
  {
    return new ArrayList<Object>(_results);
  }

  /** The first result, or null when there is none. */
  public Object getResult()
  {
    return _results.isEmpty() ? null : _results.get(0);
  }
}

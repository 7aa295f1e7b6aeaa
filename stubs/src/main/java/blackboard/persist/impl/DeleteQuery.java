/*
 * Stand-in of the course-management server's delete of the rows of a map's table that meet the
 * criteria (all rows when there is none).
 */
package blackboard.persist.impl;

import blackboard.db.DbUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DeleteQuery extends Query
{
  private final MapQueryContext _context;
  private final Criteria _criteria;

  public DeleteQuery(DbObjectMap map)
  {
    _context = new MapQueryContext(map, "");
    _criteria = new Criteria(_context.getMainAlias());
  }

  public Criteria getCriteria()
  {
    return _criteria;
  }

  public void addWhere(String strName, Object value)
  {
    _criteria.add(_criteria.equal(strName, value));
  }

  @Override
  protected void executeQuery(Connection con) throws SQLException, PersistenceException
  {
    _context.clearBindings();
    StringBuilder sql = new StringBuilder("DELETE FROM ").append(_context.getMainMap().getTableName());
    String where = _criteria.generateSql(_context);
    if (where.length() > 0)
    {
      sql.append(" WHERE ").append(where);
    }
    PreparedStatement stmt = con.prepareStatement(sql.toString());
    try
    {
      _context.bind(getContainer(), stmt);
      stmt.executeUpdate();
    }
    finally
    {
      DbUtil.close(stmt);
    }
  }
}

/*
 * Stand-in of the course-management server's exists query: its result is Boolean.TRUE when some row
 * of the map's table meets the criteria.
 */
package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SimpleExistsQuery extends SelectQuery
{
  private final MapQueryContext _context;
  private final Criteria _criteria;

  public SimpleExistsQuery(DbObjectMap map, String strTableAlias)
  {
    _context = new MapQueryContext(map, strTableAlias);
    _criteria = new Criteria(_context.getMainAlias());
  }

  public Criteria getCriteria()
  {
    return _criteria;
  }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
  {
    _context.clearBindings();
    String alias = _context.getMainAlias();
    StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(_context.getMainMap().getTableName())
        .append(alias.length() > 0 ? " " + alias : "");
    String where = _criteria.generateSql(_context);
    if (where.length() > 0)
    {
      sql.append(" WHERE ").append(where);
    }
    PreparedStatement stmt = con.prepareStatement(sql.toString());
    _context.bind(getContainer(), stmt);
    return stmt;
  }

  @Override
  protected void processRow(ResultSet rst) throws SQLException
  {
    addResult(Boolean.valueOf(rst.getLong(1) > 0));
  }
}

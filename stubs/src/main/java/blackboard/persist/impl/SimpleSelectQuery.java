/*
 * Stand-in of the course-management server's select of the objects of one map: conditions on the
 * mapped properties (addWhere, addNullWhere, getCriteria) and ordering; results are the objects.
 */
package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Order;
import blackboard.platform.query.OrderBy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class SimpleSelectQuery extends UnmarshallSelectQuery
{
  protected final MapQueryContext _context;
  private final Criteria _criteria;
  private final OrderBy _orderBy = new OrderBy();

  public SimpleSelectQuery(DbObjectMap map)
  {
    this(map, "");
  }

  public SimpleSelectQuery(DbObjectMap map, String strTableAlias)
  {
    _context = new MapQueryContext(map, strTableAlias);
    _criteria = new Criteria(_context.getMainAlias());
  }

  public Criteria getCriteria()
  {
    return _criteria;
  }

  public OrderBy getOrderBy()
  {
    return _orderBy;
  }

  public void addWhere(String strName, Object value)
  {
    _criteria.add(_criteria.equal(strName, value));
  }

  public void addNullWhere(String strName)
  {
    _criteria.add(_criteria.isNull(strName));
  }

  public void addOrderBy(String strName)
  {
    addOrderBy(strName, true);
  }

  public void addOrderBy(final String strName, final boolean bAscending)
  {
    _orderBy.add(new Order()
    {
      public String generateSql(OrderBy orderBy)
      {
        StringBuilder sql = new StringBuilder();
        for (String col : _context.columns(null, strName))
        {
          sql.append(sql.length() > 0 ? ", " : "").append(col).append(bAscending ? " ASC" : " DESC");
        }
        return sql.toString();
      }
    });
  }

  @Override
  protected DbUnmarshaller createUnmarshaller()
  {
    return new DbBbObjectMapUnmarshaller(_context.getMainMap(), _context.getMainAlias());
  }

  /** The select list of the query. */
  protected String getSelectList()
  {
    return _context.getMainMap().getSelectColumnListSql(_context.getMainAlias());
  }

  /** The FROM clause without "FROM"; the joins of subclasses are written here. */
  protected String getFromSql()
  {
    String alias = _context.getMainAlias();
    return _context.getMainMap().getTableName() + (alias.length() > 0 ? " " + alias : "");
  }

  /** The SELECT statement; the conditions' values are recorded while it is written. */
  protected String buildSql()
  {
    _context.clearBindings();
    StringBuilder sql = new StringBuilder("SELECT ").append(getSelectList()).append(" FROM ").append(getFromSql());
    String where = _criteria.generateSql(_context);
    if (where.length() > 0)
    {
      sql.append(" WHERE ").append(where);
    }
    if (!_orderBy.isEmpty())
    {
      sql.append(" ORDER BY ").append(_orderBy.generateSql());
    }
    return sql.toString();
  }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
  {
    PreparedStatement stmt = con.prepareStatement(buildSql());
    _context.bind(getContainer(), stmt);
    return stmt;
  }
}

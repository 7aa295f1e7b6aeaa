/*
 * Stand-in of the course-management server's select over a map joined with other maps: a row gives
 * [main object, objects of the included joins] through transformRow, or the main object alone.
 */
package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Criteria;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SimpleJoinQuery extends SimpleSelectQuery
{
  public enum JoinType
  {
    Inner("INNER JOIN");

    private final String _sql;

    JoinType(String sql)
    {
      _sql = sql;
    }
  }

  public class Join
  {
    private final JoinType _type;
    private final DbObjectMap _map;
    private final String _alias;
    private final String _joinProperty;
    private final String _mainProperty;
    private final boolean _include;
    private final Criteria _criteria;

    Join(JoinType type, DbObjectMap map, String alias, String joinProperty, String mainProperty, boolean include)
    {
      _type = type;
      _map = map;
      _alias = alias;
      _joinProperty = joinProperty;
      _mainProperty = mainProperty;
      _include = include;
      _criteria = new Criteria(alias);
    }

    public Criteria getCriteria()
    {
      return _criteria;
    }

    String toSql()
    {
      StringBuilder sql = new StringBuilder(_type._sql).append(' ').append(_map.getTableName()).append(' ')
          .append(_alias).append(" ON ");
      String[] joined = _context.columns(_alias, _joinProperty);
      String[] main = _context.columns(null, _mainProperty);
      for (int i = 0; i < Math.min(joined.length, main.length); i++)
      {
        sql.append(i > 0 ? " AND " : "").append(joined[i]).append(" = ").append(main[i]);
      }
      String extra = _criteria.generateSql(_context);
      if (extra.length() > 0)
      {
        sql.append(" AND ").append(extra);
      }
      return sql.toString();
    }
  }

  private final List<Join> _joins = new ArrayList<Join>();
  private boolean _singleObject;

  public SimpleJoinQuery(DbObjectMap map, String strTableAlias)
  {
    super(map, strTableAlias);
  }

  public void setSingleObject(boolean singleObject)
  {
    _singleObject = singleObject;
  }

  /** Joins the map under the alias where its joinProperty equals the main map's mainProperty. */
  public Join addJoin(JoinType type, DbObjectMap map, String strTableAlias, String joinProperty,
                      String mainProperty, boolean includeInResult)
  {
    Join join = new Join(type, map, strTableAlias, joinProperty, mainProperty, includeInResult);
    _context.addMap(strTableAlias, map);
    _joins.add(join);
    return join;
  }

  private List<Join> includedJoins()
  {
    List<Join> result = new ArrayList<Join>();
    for (Join j : _joins)
    {
      if (j._include && !_singleObject)
      {
        result.add(j);
      }
    }
    return result;
  }

  @Override
  protected String getSelectList()
  {
    StringBuilder sql = new StringBuilder(super.getSelectList());
    for (Join j : includedJoins())
    {
      sql.append(", ").append(j._map.getSelectColumnListSql(j._alias));
    }
    return sql.toString();
  }

  @Override
  protected String getFromSql()
  {
    StringBuilder sql = new StringBuilder(super.getFromSql());
    for (Join j : _joins)
    {
      sql.append(' ').append(j.toSql());
    }
    return sql.toString();
  }

  @Override
  protected DbUnmarshaller createUnmarshaller()
  {
    List<DbObjectMap> maps = new ArrayList<DbObjectMap>();
    List<String> aliases = new ArrayList<String>();
    maps.add(_context.getMainMap());
    aliases.add(_context.getMainAlias());
    for (Join j : includedJoins())
    {
      maps.add(j._map);
      aliases.add(j._alias);
    }
    return new DbBbObjectMapUnmarshaller(maps, aliases);
  }

  @Override
  protected void processResults(ResultSet rst) throws SQLException, PersistenceException
  {
    DbUnmarshaller um = createUnmarshaller();
    um.init(getContainer(), rst);
    while (rst.next())
    {
      @SuppressWarnings("unchecked")
      List<Object> objects = (List<Object>) um.unmarshall();
      addResult(transformRow(objects));
    }
  }

  /** The result of one row: by default the main object (single object) or the list of objects. */
  protected Object transformRow(List<Object> objects)
  {
    return _singleObject ? objects.get(0) : objects;
  }
}

/*
 * Stand-in helper of the course-management server's map-driven queries: writes the SQL of property
 * conditions and binds their values through the properties' mappings.
 */
package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.platform.query.QueryContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MapQueryContext implements QueryContext
{
  private final String _mainAlias;
  private final Map<String, DbObjectMap> _maps = new LinkedHashMap<String, DbObjectMap>();
  private final List<Mapping> _bindMappings = new ArrayList<Mapping>();
  private final List<Object> _bindValues = new ArrayList<Object>();

  MapQueryContext(DbObjectMap map, String alias)
  {
    _mainAlias = alias == null ? "" : alias;
    _maps.put(_mainAlias, map);
  }

  void addMap(String alias, DbObjectMap map)
  {
    _maps.put(alias, map);
  }

  String getMainAlias()
  {
    return _mainAlias;
  }

  DbObjectMap getMainMap()
  {
    return _maps.get(_mainAlias);
  }

  /** Forgets the values bound so far (before the SQL is written again). */
  void clearBindings()
  {
    _bindMappings.clear();
    _bindValues.clear();
  }

  private String aliasOf(String alias)
  {
    return alias == null || alias.length() == 0 ? _mainAlias : alias;
  }

  Mapping mapping(String alias, String property)
  {
    DbObjectMap map = _maps.get(aliasOf(alias));
    if (map == null)
    {
      throw new PersistenceRuntimeException("No table alias " + alias + " in the query");
    }
    return map.getMapping(property);
  }

  /** The columns of the property, each qualified with the alias. */
  String[] columns(String alias, String property)
  {
    String a = aliasOf(alias);
    String[] cols = mapping(alias, property).getColumns();
    String[] result = new String[cols.length];
    for (int i = 0; i < cols.length; i++)
    {
      result[i] = a.length() == 0 ? cols[i] : a + "." + cols[i];
    }
    return result;
  }

  public String compare(String alias, String property, String operator, Object value)
  {
    if (value == null && operator.equals("="))
    {
      return isNull(alias, property);
    }
    Mapping m = mapping(alias, property);
    String[] cols = columns(alias, property);
    StringBuilder sql = new StringBuilder();
    for (int i = 0; i < cols.length; i++)
    {
      sql.append(i > 0 ? " AND " : "").append(cols[i]).append(' ').append(operator).append(" ?");
    }
    _bindMappings.add(m);
    _bindValues.add(value);
    return cols.length > 1 ? "(" + sql + ")" : sql.toString();
  }

  public String isNull(String alias, String property)
  {
    StringBuilder sql = new StringBuilder();
    for (String col : columns(alias, property))
    {
      sql.append(sql.length() > 0 ? " AND " : "").append(col).append(" IS NULL");
    }
    return sql.toString();
  }

  /** Binds the recorded values from position 1 on; returns the next free position. */
  int bind(Container container, PreparedStatement stmt) throws SQLException, PersistenceException
  {
    int pos = 1;
    for (int i = 0; i < _bindMappings.size(); i++)
    {
      pos += _bindMappings.get(i).marshall(container, stmt, pos, _bindValues.get(i));
    }
    return pos;
  }
}

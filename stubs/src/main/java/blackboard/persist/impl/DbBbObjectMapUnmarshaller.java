/*
 * Stand-in of the course-management server's map-driven unmarshaller: the object of the current row, or
 * with several maps a list of one object per map (null for a map not read or a NULL primary key).
 */
package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.AbstractMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.Mapping;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbBbObjectMapUnmarshaller implements DbUnmarshaller
{
  private final List<DbObjectMap> _maps;
  private final List<String> _aliases;
  private final boolean _list;
  private Container _container;
  private ResultSet _rst;
  private final Set<String> _labels = new HashSet<String>();

  public DbBbObjectMapUnmarshaller(DbObjectMap map, String strTableAlias)
  {
    _maps = Collections.singletonList(map);
    _aliases = Collections.singletonList(strTableAlias == null ? "" : strTableAlias);
    _list = false;
  }

  public DbBbObjectMapUnmarshaller(List<DbObjectMap> maps, List<String> aliases)
  {
    _maps = new ArrayList<DbObjectMap>(maps);
    _aliases = new ArrayList<String>(aliases);
    _list = true;
  }

  public void init(Container container, ResultSet rst) throws SQLException
  {
    _container = container;
    _rst = rst;
    _labels.clear();
    ResultSetMetaData md = rst.getMetaData();
    for (int i = 1; i <= md.getColumnCount(); i++)
    {
      _labels.add(md.getColumnLabel(i).toUpperCase());
    }
  }

  public Object unmarshall() throws SQLException, PersistenceException
  {
    if (!_list)
    {
      return unmarshall(_maps.get(0), _aliases.get(0));
    }
    List<Object> objects = new ArrayList<Object>();
    for (int i = 0; i < _maps.size(); i++)
    {
      objects.add(_aliases.get(i) == null ? null : unmarshall(_maps.get(i), _aliases.get(i)));
    }
    return objects;
  }

  private Object unmarshall(DbObjectMap map, String alias) throws SQLException, PersistenceException
  {
    Mapping pk = map.getPrimaryKeyMapping();
    if (_list && pk != null && present(pk, alias))
    {
      _rst.getObject(AbstractMapping.buildColumnName(alias, pk.getColumns()[0]));
      if (_rst.wasNull())
      {
        return null;
      }
    }
    Object obj = map.newObjectInstance(_rst, alias);
    for (Mapping m : map.getMappingList())
    {
      if (present(m, alias))
      {
        map.setValue(obj, m, m.unmarshall(_container, _rst, alias));
      }
    }
    return obj;
  }

  /** A mapping whose columns are not in the result set is left out. */
  private boolean present(Mapping m, String alias)
  {
    for (String column : m.getColumns())
    {
      if (!_labels.contains(AbstractMapping.buildColumnName(alias, column).toUpperCase()))
      {
        return false;
      }
    }
    return true;
  }
}

/*
 * Stand-in of the course-management server's object map: the table of a class and the mappings of
 * its properties. Subclasses say how property values are read from and written to the objects.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class DbObjectMap implements Cloneable
{
  private final Class<?> _targetClass;
  private final String _tableName;
  private List<Mapping> _mappings = new ArrayList<Mapping>();

  protected DbObjectMap(Class<?> targetClass, String tableName)
  {
    _targetClass = targetClass;
    _tableName = tableName;
  }

  public Class<?> getTargetClass()
  {
    return _targetClass;
  }

  public String getTableName()
  {
    return _tableName;
  }

  public void addMapping(Mapping mapping)
  {
    _mappings.add(mapping);
  }

  public void removeMapping(String name)
  {
    _mappings.remove(findMapping(name));
  }

  public List<Mapping> getMappingList()
  {
    return new ArrayList<Mapping>(_mappings);
  }

  /** The mapping of the property (name compared exactly, else without case). */
  public Mapping getMapping(String name)
  {
    Mapping m = findMapping(name);
    if (m == null)
    {
      throw new PersistenceRuntimeException("No property " + name + " in the map of table " + _tableName);
    }
    return m;
  }

  private Mapping findMapping(String name)
  {
    for (Mapping m : _mappings)
    {
      if (m.getName().equals(name))
      {
        return m;
      }
    }
    for (Mapping m : _mappings)
    {
      if (m.getName().equalsIgnoreCase(name))
      {
        return m;
      }
    }
    return null;
  }

  /** The mapping marked as primary key, or null. */
  public Mapping getPrimaryKeyMapping()
  {
    for (Mapping m : _mappings)
    {
      if (m.isPrimaryKey())
      {
        return m;
      }
    }
    return null;
  }

  /** True when the mapping's column(s) are columns of the table. */
  public static boolean isStored(Mapping m)
  {
    return !(m instanceof AbstractMapping) || ((AbstractMapping) m).isDatabaseUse();
  }

  /** The select list of the stored columns; with table alias "a", "a.column AS a__column". */
  public String getSelectColumnListSql(String strTableAlias)
  {
    StringBuilder sql = new StringBuilder();
    boolean aliased = strTableAlias != null && strTableAlias.length() > 0;
    for (Mapping m : _mappings)
    {
      if (!isStored(m))
      {
        continue;
      }
      for (String column : m.getColumns())
      {
        if (sql.length() > 0)
        {
          sql.append(", ");
        }
        if (aliased)
        {
          sql.append(strTableAlias).append('.').append(column).append(" AS ");
        }
        sql.append(AbstractMapping.buildColumnName(strTableAlias, column));
      }
    }
    return sql.toString();
  }

  /** A new, empty object of the mapped class (filled by the unmarshaller). */
  public Object newObjectInstance(ResultSet rst, String strTableAlias) throws SQLException, PersistenceException
  {
    try
    {
      java.lang.reflect.Constructor<?> c = _targetClass.getDeclaredConstructor();
      c.setAccessible(true);
      return c.newInstance();
    }
    catch (Exception e)
    {
      throw new PersistenceException("Cannot create an object of " + _targetClass, e);
    }
  }

  /** The value of the mapped property of the object. */
  public abstract Object getValue(Object obj, Mapping mapping) throws PersistenceException;

  /** Sets the mapped property of the object. */
  public abstract void setValue(Object obj, Mapping mapping, Object value) throws PersistenceException;

  @Override
  public Object clone()
  {
    try
    {
      DbObjectMap copy = (DbObjectMap) super.clone();
      copy._mappings = new ArrayList<Mapping>(_mappings);
      return copy;
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }
}

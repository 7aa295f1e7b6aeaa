/*
 * Stand-in of the course-management server's data type: names the class of a persistent object.
 */
package blackboard.persist;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataType implements Serializable
{
  private static final long serialVersionUID = 1L;
  private static final Map<String, DataType> BY_NAME = new ConcurrentHashMap<String, DataType>();

  public static final DataType NULL_DATA_TYPE = new DataType("NULL");

  private final String _name;
  private final transient Class<?> _dataClass;

  public DataType(Class<?> dataClass)
  {
    this(dataClass.getName(), dataClass);
  }

  public DataType(String name)
  {
    this(name, null);
  }

  private DataType(String name, Class<?> dataClass)
  {
    _name = name;
    _dataClass = dataClass;
    if (!BY_NAME.containsKey(name) || dataClass != null)
    {
      BY_NAME.put(name, this);
    }
  }

  /** The data type of the given name (as stored by Id mappings with a data type column). */
  public static DataType getDataType(String name)
  {
    if (name == null)
    {
      return NULL_DATA_TYPE;
    }
    DataType dt = BY_NAME.get(name);
    if (dt == null)
    {
      try
      {
        Class<?> c = Class.forName(name);
        dt = BY_NAME.get(name);
        if (dt == null)
        {
          dt = new DataType(c);
        }
      }
      catch (ClassNotFoundException e)
      {
        dt = new DataType(name);
      }
    }
    return dt;
  }

  public String getName()
  {
    return _name;
  }

  public Class<?> getDataClass()
  {
    if (_dataClass != null)
    {
      return _dataClass;
    }
    try
    {
      return Class.forName(_name);
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof DataType && ((DataType) o)._name.equals(_name);
  }

  @Override
  public int hashCode()
  {
    return _name.hashCode();
  }

  @Override
  public String toString()
  {
    return _name;
  }
}

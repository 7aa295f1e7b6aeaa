/*
 * Stand-in helper of the course-management server's annotation maps: each property is a field of
 * the object, read and written directly.
 */
package blackboard.persist.impl.mapping.annotation;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.Mapping;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

class FieldObjectMap extends DbObjectMap
{
  private Map<String, Field> _fields = new HashMap<String, Field>();

  FieldObjectMap(Class<?> targetClass, String tableName)
  {
    super(targetClass, tableName);
  }

  void addField(Mapping mapping, Field field)
  {
    addMapping(mapping);
    _fields.put(mapping.getName(), field);
  }

  @Override
  public Object getValue(Object obj, Mapping mapping) throws PersistenceException
  {
    try
    {
      return field(mapping).get(obj);
    }
    catch (IllegalAccessException e)
    {
      throw new PersistenceException("Cannot read " + mapping.getName(), e);
    }
  }

  @Override
  public void setValue(Object obj, Mapping mapping, Object value) throws PersistenceException
  {
    Field f = field(mapping);
    if (value == null && f.getType().isPrimitive())
    {
      return;
    }
    try
    {
      f.set(obj, value);
    }
    catch (IllegalAccessException e)
    {
      throw new PersistenceException("Cannot write " + mapping.getName(), e);
    }
  }

  private Field field(Mapping mapping) throws PersistenceException
  {
    Field f = _fields.get(mapping.getName());
    if (f == null)
    {
      throw new PersistenceException("No field for " + mapping.getName() + " in " + getTargetClass().getName());
    }
    return f;
  }

  @Override
  public Object clone()
  {
    FieldObjectMap copy = (FieldObjectMap) super.clone();
    copy._fields = new HashMap<String, Field>(_fields);
    return copy;
  }
}

/*
 * Stand-in of the course-management server's map of plain beans: a property is read and written
 * through its getter and setter.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.PersistenceException;

public class ReflectionObjectMap extends DbObjectMap
{
  public ReflectionObjectMap(Class<?> targetClass, String tableName)
  {
    super(targetClass, tableName);
  }

  @Override
  public Object getValue(Object obj, Mapping mapping) throws PersistenceException
  {
    return BeanAccess.get(obj, mapping.getName());
  }

  @Override
  public void setValue(Object obj, Mapping mapping, Object value) throws PersistenceException
  {
    BeanAccess.set(obj, mapping.getName(), value);
  }
}

/*
 * Stand-in of the course-management server's map of attribute-backed objects: a property is the
 * object's BbAttributes entry of the mapping's name when it has one, else its bean property.
 */
package blackboard.persist.impl.mapping;

import blackboard.data.BbAttributes;
import blackboard.data.IBbObject;
import blackboard.persist.PersistenceException;

public class DbBbObjectMap extends DbObjectMap
{
  public DbBbObjectMap(Class<?> targetClass, String tableName)
  {
    super(targetClass, tableName);
  }

  @Override
  public Object getValue(Object obj, Mapping mapping) throws PersistenceException
  {
    BbAttributes attributes = attributesOf(obj, mapping.getName());
    return attributes != null ? attributes.getObject(mapping.getName()) : BeanAccess.get(obj, mapping.getName());
  }

  @Override
  public void setValue(Object obj, Mapping mapping, Object value) throws PersistenceException
  {
    BbAttributes attributes = attributesOf(obj, mapping.getName());
    if (attributes != null)
    {
      attributes.setObject(mapping.getName(), value);
    }
    else
    {
      BeanAccess.set(obj, mapping.getName(), value);
    }
  }

  private static BbAttributes attributesOf(Object obj, String name)
  {
    if (obj instanceof IBbObject)
    {
      BbAttributes attributes = ((IBbObject) obj).getBbAttributes();
      if (attributes != null && attributes.containsKey(name))
      {
        return attributes;
      }
    }
    return null;
  }
}

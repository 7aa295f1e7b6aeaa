/*
 * Stand-in helper of the course-management server's data objects: finds the public static DATA_TYPE
 * field that each persistent class declares.
 */
package blackboard.data;

import blackboard.persist.DataType;

import java.lang.reflect.Field;

final class DataTypes
{
  static DataType of(Class<?> c)
  {
    for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass())
    {
      try
      {
        Field f = k.getField("DATA_TYPE");
        if (DataType.class.isAssignableFrom(f.getType()))
        {
          return (DataType) f.get(null);
        }
      }
      catch (NoSuchFieldException e)
      {
        // look at the superclass
      }
      catch (IllegalAccessException e)
      {
        break;
      }
    }
    return new DataType(c);
  }
}

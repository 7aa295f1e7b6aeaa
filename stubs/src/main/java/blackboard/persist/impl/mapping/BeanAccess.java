/*
 * Stand-in helper of the course-management server's object maps: reads and writes a named property
 * of an object through its getter (get/is<Name>) and setter (set<Name>), names compared without case.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.PersistenceException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class BeanAccess
{
  static Object get(Object obj, String name) throws PersistenceException
  {
    for (Method m : obj.getClass().getMethods())
    {
      String n = m.getName();
      if (m.getParameterTypes().length == 0 && (n.equalsIgnoreCase("get" + name) || n.equalsIgnoreCase("is" + name)))
      {
        return invoke(m, obj);
      }
    }
    throw new PersistenceException("No getter of property " + name + " in " + obj.getClass().getName());
  }

  static void set(Object obj, String name, Object value) throws PersistenceException
  {
    Method found = null;
    for (Method m : obj.getClass().getMethods())
    {
      if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase("set" + name))
      {
        Class<?> t = wrap(m.getParameterTypes()[0]);
        if (value == null ? !m.getParameterTypes()[0].isPrimitive() : t.isInstance(value))
        {
          invoke(m, obj, value);
          return;
        }
        found = m;
      }
    }
    if (found == null)
    {
      throw new PersistenceException("No setter of property " + name + " in " + obj.getClass().getName());
    }
    if (value != null)
    {
      invoke(found, obj, convert(value, wrap(found.getParameterTypes()[0])));
    }
  }

  /** Numbers and booleans as the setter or field takes them. */
  static Object convert(Object value, Class<?> type)
  {
    if (value instanceof Number)
    {
      Number n = (Number) value;
      if (type == Integer.class)
      {
        return Integer.valueOf(n.intValue());
      }
      if (type == Long.class)
      {
        return Long.valueOf(n.longValue());
      }
      if (type == Double.class)
      {
        return Double.valueOf(n.doubleValue());
      }
      if (type == Float.class)
      {
        return Float.valueOf(n.floatValue());
      }
    }
    return value;
  }

  static Class<?> wrap(Class<?> c)
  {
    if (!c.isPrimitive())
    {
      return c;
    }
    if (c == int.class)
    {
      return Integer.class;
    }
    if (c == long.class)
    {
      return Long.class;
    }
    if (c == boolean.class)
    {
      return Boolean.class;
    }
    if (c == double.class)
    {
      return Double.class;
    }
    if (c == float.class)
    {
      return Float.class;
    }
    return c == short.class ? Short.class : (c == byte.class ? Byte.class : Character.class);
  }

  private static Object invoke(Method m, Object obj, Object... args) throws PersistenceException
  {
    try
    {
      return m.invoke(obj, args);
    }
    catch (InvocationTargetException e)
    {
      throw new PersistenceException("Call of " + m.getName() + " failed", e.getCause());
    }
    catch (IllegalAccessException e)
    {
      throw new PersistenceException("Cannot call " + m.getName(), e);
    }
  }
}

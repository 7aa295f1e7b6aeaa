/*
 * Stand-in of the course-management server's typesafe enumeration base: each subclass's constants
 * register themselves by their name (the external string).
 */
package blackboard.base;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BbEnum implements Serializable, Comparable<BbEnum>
{
  private static final long serialVersionUID = 1L;

  private static final Map<Class<?>, List<BbEnum>> VALUES = new HashMap<Class<?>, List<BbEnum>>();

  private final String _name;

  protected BbEnum(String name)
  {
    _name = name;
    synchronized (VALUES)
    {
      List<BbEnum> list = VALUES.get(getClass());
      if (list == null)
      {
        list = new ArrayList<BbEnum>();
        VALUES.put(getClass(), list);
      }
      list.add(this);
    }
  }

  /** Names the default constant of an enumeration (a DEFAULT field holds it). */
  protected static BbEnum defineDefault(BbEnum value)
  {
    return value;
  }

  /** The constants of the class, as an array of that class. */
  public static BbEnum[] getValues(Class<?> enumClass)
  {
    init(enumClass);
    synchronized (VALUES)
    {
      List<BbEnum> list = VALUES.get(enumClass);
      int n = list == null ? 0 : list.size();
      BbEnum[] result = (BbEnum[]) Array.newInstance(enumClass, n);
      for (int i = 0; i < n; i++)
      {
        result[i] = list.get(i);
      }
      return result;
    }
  }

  public static BbEnum fromExternalString(String externalString, Class<?> enumClass)
  {
    for (BbEnum e : getValues(enumClass))
    {
      if (e._name.equalsIgnoreCase(externalString))
      {
        return e;
      }
    }
    throw new IllegalArgumentException("No " + enumClass.getName() + " named " + externalString);
  }

  private static void init(Class<?> enumClass)
  {
    try
    {
      Class.forName(enumClass.getName(), true, enumClass.getClassLoader());
    }
    catch (ClassNotFoundException e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  /** The name of the public static field of the enumeration class that holds this constant. */
  public String toFieldName()
  {
    for (java.lang.reflect.Field f : getClass().getFields())
    {
      try
      {
        if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.get(null) == this && !f.getName().equals("DEFAULT"))
        {
          return f.getName();
        }
      }
      catch (IllegalAccessException e)
      {
        // not readable: try the next field
      }
    }
    return _name;
  }

  public static <T extends BbEnum> T fromFieldName(String fieldName, Class<T> enumClass)
  {
    try
    {
      Object o = enumClass.getField(fieldName).get(null);
      if (enumClass.isInstance(o))
      {
        return enumClass.cast(o);
      }
    }
    catch (Exception e)
    {
      // reported below
    }
    throw new IllegalArgumentException("No constant " + fieldName + " in " + enumClass.getName());
  }

  public String toExternalString()
  {
    return _name;
  }

  public String getName()
  {
    return _name;
  }

  public int compareTo(BbEnum o)
  {
    return _name.compareTo(o._name);
  }

  @Override
  public String toString()
  {
    return _name;
  }
}

/*
 * Stand-in of the course-management server's reflection helpers.
 */
package blackboard.util;

import java.lang.reflect.Field;

public class ReflectionUtil
{
  /** The declared field of the class (or of a superclass), made accessible. */
  public static Field getPrivateField(Class<?> c, String name) throws NoSuchFieldException
  {
    for (Class<?> k = c; k != null; k = k.getSuperclass())
    {
      try
      {
        Field f = k.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      }
      catch (NoSuchFieldException e)
      {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException(c.getName() + "." + name);
  }
}

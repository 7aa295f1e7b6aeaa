/*
 * Stand-in of the course-management server's factory of maps of annotated classes: the @Table of the
 * class, one property per @Column field (of the class and its superclasses), read and written in the field.
 */
package blackboard.persist.impl.mapping.annotation;

import blackboard.base.FormattedText;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.mapping.AbstractMapping;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.CalendarMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FormattedTextMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.JavaEnumMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.StringMapping;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnnotationMappingFactory
{
  private static final Map<Class<?>, DbObjectMap> MAPS = new ConcurrentHashMap<Class<?>, DbObjectMap>();

  public static DbObjectMap getMap(Class<?> c)
  {
    DbObjectMap map = MAPS.get(c);
    if (map == null)
    {
      map = build(c);
      MAPS.put(c, map);
    }
    return map;
  }

  private static DbObjectMap build(Class<?> c)
  {
    Table table = null;
    for (Class<?> k = c; k != null && table == null; k = k.getSuperclass())
    {
      table = k.getAnnotation(Table.class);
    }
    if (table == null)
    {
      throw new PersistenceRuntimeException("No @Table on " + c.getName());
    }
    FieldObjectMap map = new FieldObjectMap(c, table.value());
    for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass())
    {
      for (Field f : k.getDeclaredFields())
      {
        Column column = f.getAnnotation(Column.class);
        if (column == null || Modifier.isStatic(f.getModifiers()))
        {
          continue;
        }
        String name = column.def().length() > 0 ? column.def() : f.getName().replaceFirst("^_", "");
        Mapping m = mappingOf(c, f, name, column);
        DatabaseUse use = f.getAnnotation(DatabaseUse.class);
        if (use != null && !use.value())
        {
          ((AbstractMapping) m).setDatabaseUse(false);
        }
        f.setAccessible(true);
        map.addField(m, f);
      }
    }
    return map;
  }

  private static Mapping mappingOf(Class<?> c, Field f, String name, Column column)
  {
    Class<?> type = f.getType();
    String[] cols = column.value();
    Mapping.Use in = Mapping.Use.INPUT;
    Mapping.Use up = Mapping.Use.INPUT;
    if (type == Id.class)
    {
      if (cols[0].equalsIgnoreCase("pk1") && name.equals("id"))
      {
        return new IdMapping(name, dataTypeOf(c), cols[0], Mapping.Use.OUTPUT, Mapping.Use.NONE, true);
      }
      RefersTo refersTo = f.getAnnotation(RefersTo.class);
      DataType dt = refersTo != null ? dataTypeOf(refersTo.value()) : DataType.NULL_DATA_TYPE;
      return new IdMapping(name, dt, cols[0], cols.length > 1 ? cols[1] : null, in, up, false);
    }
    if (type == String.class)
    {
      return new StringMapping(name, cols[0], in, up, false, column.multiByte());
    }
    if (type == FormattedText.class && cols.length > 1)
    {
      return new FormattedTextMapping(name, cols[0], cols[1], in, up);
    }
    if (type == boolean.class)
    {
      return new BooleanMapping(name, cols[0], in, up, false);
    }
    if (type == int.class || type == Integer.class)
    {
      return new IntegerMapping(name, cols[0], in, up, false);
    }
    if (Calendar.class.isAssignableFrom(type))
    {
      return new CalendarMapping(name, cols[0], in, up, false);
    }
    if (type.isEnum())
    {
      return new JavaEnumMapping(name, cols[0], in, up, false, (Enum<?>[]) type.getEnumConstants());
    }
    throw new PersistenceRuntimeException("No mapping for field " + f.getName() + " of type " + type.getName()
                                          + " in " + c.getName());
  }

  /** The DATA_TYPE constant of a class, else a data type of its name. */
  private static DataType dataTypeOf(Class<?> c)
  {
    try
    {
      Object dt = c.getField("DATA_TYPE").get(null);
      if (dt instanceof DataType)
      {
        return (DataType) dt;
      }
    }
    catch (Exception e)
    {
      // no constant: named after the class
    }
    return new DataType(c);
  }
}

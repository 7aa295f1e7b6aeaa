/*
 * Stand-in of the course-management server's factory of the map of a course entity type: the
 * blackboard.persist.x.impl.YDbMap.MAP of data class blackboard.data.x.Y, else the @Table mapping.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.impl.mapping.annotation.Table;

public class CourseEntityMapFactory
{
  private final DataType _dataType;

  public CourseEntityMapFactory(DataType dataType)
  {
    _dataType = dataType;
  }

  /** The mapping of the entity type, or null if it has none. */
  public DbObjectMap createDbObjectMap()
  {
    Class<?> dataClass = _dataType.getDataClass();
    if (dataClass == null)
    {
      return null;
    }
    String name = dataClass.getName();
    int dot = name.lastIndexOf('.');
    String mapName = name.substring(0, dot).replaceFirst("\\.data\\.", ".persist.") + ".impl." + name.substring(dot + 1)
                     + "DbMap";
    try
    {
      Object map = Class.forName(mapName).getField("MAP").get(null);
      if (map instanceof DbObjectMap)
      {
        return (DbObjectMap) map;
      }
    }
    catch (Exception e)
    {
      // no such map class: try the annotations
    }
    if (dataClass.isAnnotationPresent(Table.class))
    {
      return AnnotationMappingFactory.getMap(dataClass);
    }
    return null;
  }
}

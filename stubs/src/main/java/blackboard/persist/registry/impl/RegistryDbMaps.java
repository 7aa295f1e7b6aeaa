/*
 * Stand-in of the course-management server's maps of the system and course registries.
 */
package blackboard.persist.registry.impl;

import blackboard.data.course.Course;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.impl.mapping.StringMapping;

public class RegistryDbMaps
{
  public static final DbObjectMap SYSTEM_MAP = new ReflectionObjectMap(RegistryRow.class, "system_registry");
  public static final DbObjectMap COURSE_MAP = new ReflectionObjectMap(RegistryRow.class, "course_registry");

  static
  {
    for (DbObjectMap map : new DbObjectMap[] {SYSTEM_MAP, COURSE_MAP})
    {
      map.addMapping(new IdMapping("id", RegistryRow.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
      map.addMapping(new StringMapping("Key", "registry_key", Use.INPUT, Use.INPUT, false));
      map.addMapping(new StringMapping("Value", "registry_value", Use.INPUT, Use.INPUT, false, true));
    }
    COURSE_MAP.addMapping(new IdMapping("OwnerId", Course.DATA_TYPE, "crsmain_pk1", Use.INPUT, Use.INPUT, false));
  }
}

/*
 * Stand-in of the course-management server's map of OutcomeDefinition to table gradebook_main.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;

public class OutcomeDefinitionDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(OutcomeDefinition.class, "gradebook_main");

  static
  {
    MAP.addMapping(new IdMapping("id", OutcomeDefinition.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", Use.INPUT, Use.INPUT, false));
  }
}

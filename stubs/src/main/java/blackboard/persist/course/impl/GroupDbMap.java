/*
 * Stand-in of the course-management server's map of Group to table groups.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class GroupDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(Group.class, "groups");

  static
  {
    MAP.addMapping(new IdMapping("id", Group.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Title", "group_name", Use.INPUT, Use.INPUT, false, true));
  }
}

/*
 * Stand-in of the course-management server's map of CourseMembership to table course_users.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.BbEnumMapping;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping.Use;

public class CourseMembershipDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(CourseMembership.class, "course_users");

  static
  {
    MAP.addMapping(new IdMapping("id", CourseMembership.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IdMapping("UserId", User.DATA_TYPE, "users_pk1", Use.INPUT, Use.INPUT, false));
    BbEnumMapping role = new BbEnumMapping("Role", "role", Use.INPUT, Use.INPUT, false);
    for (CourseMembership.Role r : CourseMembership.Role.getValues())
    {
      role.bind(r, r.getIdentifier());
    }
    role.setDefault(CourseMembership.Role.NONE);
    MAP.addMapping(role);
    MAP.addMapping(new BooleanMapping("IsAvailable", "available_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IntegerMapping("RowStatus", "row_status", Use.INPUT, Use.INPUT, false));
  }
}

/*
 * Stand-in of the course-management server's map of GroupMembership to table group_users.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;

public class GroupMembershipDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(GroupMembership.class, "group_users");

  static
  {
    MAP.addMapping(new IdMapping("id", GroupMembership.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("groupId", Group.DATA_TYPE, "groups_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IdMapping("courseMembershipId", CourseMembership.DATA_TYPE, "course_users_pk1", Use.INPUT,
                                 Use.INPUT, false));
  }
}

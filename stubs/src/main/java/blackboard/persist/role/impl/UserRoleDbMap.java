/*
 * Stand-in of the course-management server's map of the secondary institution roles of users (table
 * user_roles).
 */
package blackboard.persist.role.impl;

import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class UserRoleDbMap
{
  /** The class of the rows of user_roles (only joined in queries, never read into objects). */
  public static class UserRole
  {
    public static final DataType DATA_TYPE = new DataType(UserRole.class);
  }

  public static final DbObjectMap MAP = new ReflectionObjectMap(UserRole.class, "user_roles");

  static
  {
    MAP.addMapping(new IdMapping("id", UserRole.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("userId", User.DATA_TYPE, "users_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IdMapping("portalRoleId", PortalRole.DATA_TYPE, "institution_roles_pk1", Use.INPUT, Use.INPUT,
                                 false));
  }
}

/*
 * Stand-in of the course-management server's map of PortalRole to table institution_roles.
 */
package blackboard.persist.role.impl;

import blackboard.data.role.PortalRole;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class PortalRoleDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(PortalRole.class, "institution_roles");

  static
  {
    MAP.addMapping(new IdMapping("id", PortalRole.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new StringMapping("RoleID", "role_id", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("RoleName", "role_name", Use.INPUT, Use.INPUT, false, true));
  }
}

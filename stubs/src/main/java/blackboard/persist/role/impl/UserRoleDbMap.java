/*
 * Stand-in of the course-management server's map of the secondary institution roles of users (table
 * user_roles).
 */
package blackboard.persist.role.impl;

import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class UserRoleDbMap
{
  /** One row of user_roles. */
  public static class UserRole
  {
    public static final DataType DATA_TYPE = new DataType(UserRole.class);

    private Id _id = Id.UNSET_ID;
    private Id _userId = Id.UNSET_ID;
    private Id _portalRoleId = Id.UNSET_ID;

    public Id getId()
    {
      return _id;
    }

    public void setId(Id id)
    {
      _id = id;
    }

    public Id getUserId()
    {
      return _userId;
    }

    public void setUserId(Id id)
    {
      _userId = id;
    }

    public Id getPortalRoleId()
    {
      return _portalRoleId;
    }

    public void setPortalRoleId(Id id)
    {
      _portalRoleId = id;
    }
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

/*
 * Stand-in of the course-management server's institution role loader: reads institution_roles, with
 * users and user_roles for the roles of a user.
 */
package blackboard.persist.role.impl;

import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.impl.UserDbMap;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class PortalRoleDbLoaderImpl extends NewBaseDbLoader<PortalRole> implements PortalRoleDbLoader
{
  public PortalRole loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortalRoleDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, null);
  }

  public PortalRole loadByRoleId(String roleId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortalRoleDbMap.MAP);
    query.addWhere("RoleID", roleId);
    return loadObject(query, null);
  }

  public List<PortalRole> loadAll() throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortalRoleDbMap.MAP);
    query.addOrderBy("RoleName");
    return loadList(query, null);
  }

  public PortalRole loadPrimaryRoleByUserId(Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadObject(primary(userId), null);
  }

  private static SimpleJoinQuery primary(Id userId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(PortalRoleDbMap.MAP, "r");
    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner, UserDbMap.MAP, "u", "PortalRoleId", "id",
                                              false);
    join.getCriteria().add(join.getCriteria().equal("id", userId));
    query.setSingleObject(true);
    return query;
  }

  public List<PortalRole> loadAllByUserId(Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadAllByUserId(userId, null);
  }

  public List<PortalRole> loadAllByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    List<PortalRole> roles = new ArrayList<PortalRole>(loadList(primary(userId), con));
    SimpleJoinQuery query = new SimpleJoinQuery(PortalRoleDbMap.MAP, "r");
    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner, UserRoleDbMap.MAP, "ur", "portalRoleId",
                                              "id", false);
    join.getCriteria().add(join.getCriteria().equal("userId", userId));
    query.setSingleObject(true);
    query.addOrderBy("RoleName");
    for (PortalRole role : loadList(query, con))
    {
      if (roles.isEmpty() || !roles.get(0).getId().equals(role.getId()))
      {
        roles.add(role);
      }
    }
    return roles;
  }
}

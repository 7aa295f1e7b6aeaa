/*
 * Stand-in of the course-management server's institution role loader (table institution_roles; the
 * primary role of a user is users.institution_roles_pk1, the others are in user_roles).
 */
package blackboard.persist.role;

import blackboard.data.role.PortalRole;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface PortalRoleDbLoader extends Loader
{
  String TYPE = "PortalRoleDbLoader";
  DbLoaderFactory<PortalRoleDbLoader> Default = DbLoaderFactory.newInstance(PortalRoleDbLoader.class, TYPE);

  PortalRole loadById(Id id) throws KeyNotFoundException, PersistenceException;

  PortalRole loadByRoleId(String roleId) throws KeyNotFoundException, PersistenceException;

  /** All roles, by name. */
  List<PortalRole> loadAll() throws KeyNotFoundException, PersistenceException;

  PortalRole loadPrimaryRoleByUserId(Id userId) throws KeyNotFoundException, PersistenceException;

  /** The primary role of the user first, then the secondary roles. */
  List<PortalRole> loadAllByUserId(Id userId) throws KeyNotFoundException, PersistenceException;

  List<PortalRole> loadAllByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
}

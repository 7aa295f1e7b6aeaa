/*
 * Stand-in of the course-management server's extended user loader.
 */
package blackboard.persist.user;

import blackboard.data.user.User;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

public interface UserDbLoaderEx extends UserDbLoader
{
  String TYPE = "UserDbLoaderEx";
  DbLoaderFactory<UserDbLoaderEx> Default = DbLoaderFactory.newInstance(UserDbLoaderEx.class, TYPE);

  /** The user of the Id, whatever its row status (also a user being deleted). */
  User loadByIdIgnoreRowStatus(Id id) throws KeyNotFoundException, PersistenceException;
}

/*
 * Stand-in of the course-management server's user loader (table users; rows with a row status other
 * than 0 are left out).
 */
package blackboard.persist.user;

import blackboard.data.user.User;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface UserDbLoader extends Loader
{
  String TYPE = "UserDbLoader";
  DbLoaderFactory<UserDbLoader> Default = DbLoaderFactory.newInstance(UserDbLoader.class, TYPE);

  User loadById(Id id) throws KeyNotFoundException, PersistenceException;

  User loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  User loadByUserName(String userName) throws KeyNotFoundException, PersistenceException;

  User loadByUserName(String userName, Connection con) throws KeyNotFoundException, PersistenceException;

  /** The server's guest account (user name "guest"). */
  User loadGuestUser() throws KeyNotFoundException, PersistenceException;

  List<User> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
}

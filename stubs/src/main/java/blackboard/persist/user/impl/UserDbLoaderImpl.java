/*
 * Stand-in of the course-management server's user loader: selects from users through UserDbMap.
 */
package blackboard.persist.user.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.user.UserDbLoaderEx;

import java.sql.Connection;
import java.util.List;

public class UserDbLoaderImpl extends NewBaseDbLoader<User> implements UserDbLoaderEx
{
  private static SimpleSelectQuery select(String property, Object value)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    query.addWhere(property, value);
    query.addWhere("RowStatus", 0);
    return query;
  }

  public User loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public User loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    return loadObject(select("id", id), con);
  }

  public User loadByIdIgnoreRowStatus(Id id) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, null);
  }

  public User loadByUserName(String userName) throws KeyNotFoundException, PersistenceException
  {
    return loadByUserName(userName, null);
  }

  public User loadByUserName(String userName, Connection con) throws KeyNotFoundException, PersistenceException
  {
    return loadObject(select("UserName", userName), con);
  }

  public User loadGuestUser() throws KeyNotFoundException, PersistenceException
  {
    return loadByUserName(User.GUEST_USER_NAME);
  }

  public List<User> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(UserDbMap.MAP, "u");
    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, "cu", "UserId",
                                              "id", false);
    join.getCriteria().add(join.getCriteria().equal("CourseId", courseId));
    join.getCriteria().add(join.getCriteria().equal("RowStatus", 0));
    query.setSingleObject(true);
    query.addWhere("RowStatus", 0);
    query.addOrderBy("UserName");
    return loadList(query, con);
  }
}

/*
 * Stand-in of the course-management server's course membership loader: course_users joined to users.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.user.impl.UserDbMap;

import java.sql.Connection;
import java.util.List;

public class CourseMembershipDbLoaderImpl extends NewBaseDbLoader<CourseMembership>
  implements CourseMembershipDbLoader
{
  /** Memberships of users; the row status of both must be 0. */
  private static SimpleJoinQuery select()
  {
    SimpleJoinQuery query = new SimpleJoinQuery(CourseMembershipDbMap.MAP, "cu");
    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner, UserDbMap.MAP, "u", "id", "UserId", false);
    join.getCriteria().add(join.getCriteria().equal("RowStatus", 0));
    query.setSingleObject(true);
    query.addWhere("RowStatus", 0);
    return query;
  }

  public CourseMembership loadByCourseAndUserId(Id courseId, Id userId) throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = select();
    query.addWhere("CourseId", courseId);
    query.addWhere("UserId", userId);
    return loadObject(query, null);
  }

  public List<CourseMembership> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = select();
    query.addWhere("CourseId", courseId);
    query.getOrderBy().add(new blackboard.platform.query.Order()
    {
      public String generateSql(blackboard.platform.query.OrderBy orderBy)
      {
        return "u.user_id";
      }
    });
    return loadList(query, null);
  }

  public List<CourseMembership> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadByUserId(userId, null);
  }

  public List<CourseMembership> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = select();
    query.addWhere("UserId", userId);
    query.addOrderBy("id");
    return loadList(query, con);
  }
}

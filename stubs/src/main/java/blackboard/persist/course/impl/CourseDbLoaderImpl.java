/*
 * Stand-in of the course-management server's course loader: selects from course_main through CourseDbMap.
 */
package blackboard.persist.course.impl;

import blackboard.admin.persist.datasource.impl.DataSourceDbMap;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoaderEx;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

public class CourseDbLoaderImpl extends NewBaseDbLoader<Course> implements CourseDbLoaderEx
{
  private static SimpleSelectQuery select(String property, Object value)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseDbMap.MAP);
    query.addWhere(property, value);
    query.addWhere("RowStatus", 0);
    return query;
  }

  public Course loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public Course loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    return loadObject(select("id", id), con);
  }

  public Course loadByCourseId(String courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  public Course loadByCourseId(String courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    return loadObject(select("CourseId", courseId), con);
  }

  public Course loadByCourseIdIgnoreRowStatus(String courseId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseDbMap.MAP);
    query.addWhere("CourseId", courseId);
    return loadObject(query, null);
  }

  public Course loadByBatchUid(String batchUid) throws KeyNotFoundException, PersistenceException
  {
    return loadObject(select("BatchUid", batchUid), null);
  }

  public List<Course> loadByDataSourceBatchUid(String batchUid) throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(CourseDbMap.MAP, "c");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, DataSourceDbMap.MAP, "ds", "id", "DataSourceId", false);
    query.setSingleObject(true);
    query.getCriteria().add(query.getCriteria().createBuilder("ds").equal("BatchUid", batchUid));
    query.addWhere("RowStatus", 0);
    query.addOrderBy("CourseId");
    return loadList(query, null);
  }

  public List<Course> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    return loadList(byUser(userId), con);
  }

  public List<Course> loadByUserIdAndServiceLevel(Id userId, Course.ServiceLevel level)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = byUser(userId);
    query.addWhere("ServiceLevelType", level);
    return loadList(query, null);
  }

  private static SimpleSelectQuery byUser(Id userId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(CourseDbMap.MAP, "c");
    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, "cu", "CourseId",
                                              "id", false);
    join.getCriteria().add(join.getCriteria().equal("UserId", userId));
    join.getCriteria().add(join.getCriteria().equal("RowStatus", 0));
    query.setSingleObject(true);
    query.addWhere("RowStatus", 0);
    query.addOrderBy("CourseId");
    return query;
  }

  public List<Course> loadAllCourses() throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseDbMap.MAP);
    query.addWhere("RowStatus", 0);
    query.addOrderBy("CourseId");
    return loadList(query, null);
  }
}

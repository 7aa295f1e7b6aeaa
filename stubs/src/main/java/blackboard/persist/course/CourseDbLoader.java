/*
 * Stand-in of the course-management server's course loader (table course_main; rows with a row status
 * other than 0 are left out).
 */
package blackboard.persist.course;

import blackboard.data.course.Course;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface CourseDbLoader extends Loader
{
  String TYPE = "CourseDbLoader";
  DbLoaderFactory<CourseDbLoader> Default = DbLoaderFactory.newInstance(CourseDbLoader.class, TYPE);

  Course loadById(Id id) throws KeyNotFoundException, PersistenceException;

  Course loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  Course loadByCourseId(String courseId) throws KeyNotFoundException, PersistenceException;

  Course loadByCourseId(String courseId, Connection con) throws KeyNotFoundException, PersistenceException;

  Course loadByBatchUid(String batchUid) throws KeyNotFoundException, PersistenceException;

  /** The courses of the data source with the given batch uid. */
  List<Course> loadByDataSourceBatchUid(String batchUid) throws KeyNotFoundException, PersistenceException;

  List<Course> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;

  /** All courses and organizations, ordered by course id. */
  List<Course> loadAllCourses() throws KeyNotFoundException, PersistenceException;
}

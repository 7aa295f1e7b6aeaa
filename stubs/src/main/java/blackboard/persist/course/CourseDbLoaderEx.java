/*
 * Stand-in of the course-management server's extended course loader.
 */
package blackboard.persist.course;

import blackboard.data.course.Course;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface CourseDbLoaderEx extends CourseDbLoader
{
  String TYPE = "CourseDbLoaderEx";
  DbLoaderFactory<CourseDbLoaderEx> Default = DbLoaderFactory.newInstance(CourseDbLoaderEx.class, TYPE);

  /** The course of the course id, whatever its row status (also a course being deleted). */
  Course loadByCourseIdIgnoreRowStatus(String courseId) throws KeyNotFoundException, PersistenceException;

  /** The courses of the user with the given service level (courses or organizations). */
  List<Course> loadByUserIdAndServiceLevel(Id userId, Course.ServiceLevel level)
    throws KeyNotFoundException, PersistenceException;
}

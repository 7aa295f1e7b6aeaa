/*
 * Stand-in of the course-management server's course collection of a domain.
 */
package blackboard.platform.security;

import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface CourseCollection
{
  List<Course> getCollectedCourses() throws PersistenceException;
}

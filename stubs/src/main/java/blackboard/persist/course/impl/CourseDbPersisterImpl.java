/*
 * Stand-in of the course-management server's course persister: inserts or updates course_main rows.
 */
package blackboard.persist.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

public class CourseDbPersisterImpl extends NewBaseDbPersister<Course> implements CourseDbPersister
{
  public CourseDbPersisterImpl()
  {
    super(false);
  }

  public void persist(Course course) throws ValidationException, PersistenceException
  {
    doPersist(CourseDbMap.MAP, course, null);
  }
}

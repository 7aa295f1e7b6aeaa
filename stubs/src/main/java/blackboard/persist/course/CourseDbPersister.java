/*
 * Stand-in of the course-management server's course persister (table course_main).
 */
package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

public interface CourseDbPersister extends Persister
{
  String TYPE = "CourseDbPersister";
  DbPersisterFactory<CourseDbPersister> Default = DbPersisterFactory.newInstance(CourseDbPersister.class, TYPE);

  void persist(Course course) throws ValidationException, PersistenceException;
}

/*
 * Stand-in of the course-management server's course membership loader (table course_users joined to
 * users; memberships and users with a row status other than 0 are left out).
 */
package blackboard.persist.course;

import blackboard.data.course.CourseMembership;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface CourseMembershipDbLoader extends Loader
{
  String TYPE = "CourseMembershipDbLoader";
  DbLoaderFactory<CourseMembershipDbLoader> Default =
      DbLoaderFactory.newInstance(CourseMembershipDbLoader.class, TYPE);

  CourseMembership loadByCourseAndUserId(Id courseId, Id userId) throws KeyNotFoundException, PersistenceException;

  /** The members of the course, ordered by user name. */
  List<CourseMembership> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

  List<CourseMembership> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException;

  List<CourseMembership> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
}

/*
 * Stand-in of the course-management server's administrative domain.
 */
package blackboard.platform.security;

public interface Domain
{
  CourseCollection getCourseCollection();

  CourseCollection getOrgCollection();
}

/*
 * Stand-in of the course-management server's course checker.
 */
package blackboard.platform.course;

import blackboard.data.course.Course;

public class CourseChecker
{
  private final Course _course;

  private CourseChecker(Course course)
  {
    _course = course;
  }

  public static CourseChecker getInstance(Course course)
  {
    return new CourseChecker(course);
  }

  /** A system course is one the server keeps for itself: its service level is SYSTEM. */
  public boolean isSystemCourse()
  {
    return _course.getServiceLevelType() == Course.ServiceLevel.SYSTEM;
  }
}

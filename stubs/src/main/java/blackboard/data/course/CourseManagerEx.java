/*
 * Stand-in of the course-management server's course manager.
 */
package blackboard.data.course;

public class CourseManagerEx
{
  /** A system course is one the server keeps for itself (service level SYSTEM). */
  public boolean isSystemCourse(Course course)
  {
    return course.getServiceLevelType() == Course.ServiceLevel.SYSTEM;
  }
}

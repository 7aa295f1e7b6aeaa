/*
 * Stand-in of the course-management server's course manager factory.
 */
package blackboard.data.course;

public class CourseManagerExFactory
{
  private static final CourseManagerEx INSTANCE = new CourseManagerEx();

  public static CourseManagerEx getInstance()
  {
    return INSTANCE;
  }
}

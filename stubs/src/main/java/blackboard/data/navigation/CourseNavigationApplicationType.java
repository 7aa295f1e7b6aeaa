/*
 * Stand-in of the course-management server's course tools, by the application string of their rows in
 * table application.
 */
package blackboard.data.navigation;

public enum CourseNavigationApplicationType
{
  ANNNOUNCEMENTS("announcements"), BLOGS("blogs"), CONTENT_AREA("content"), DISCUSSION_BOARD("discussion_board"),
  STAFF_INFO("staff_information");

  private final String _application;

  CourseNavigationApplicationType(String application)
  {
    _application = application;
  }

  public String getApplicationString()
  {
    return _application;
  }
}

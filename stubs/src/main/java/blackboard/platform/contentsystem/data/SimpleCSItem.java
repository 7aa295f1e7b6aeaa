/*
 * Stand-in of the course-management server's summary of a content-system item (as listed by pickers).
 */
package blackboard.platform.contentsystem.data;

public interface SimpleCSItem
{
  String getPath();
}

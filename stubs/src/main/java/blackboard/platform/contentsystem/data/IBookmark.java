/*
 * Stand-in of the course-management server's content-system bookmark.
 */
package blackboard.platform.contentsystem.data;

public interface IBookmark
{
  String getTitle();
}

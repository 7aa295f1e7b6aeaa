/*
 * Stand-in of the course-management server's content-system bookmark.
 */
package blackboard.platform.contentsystem.data;

import blackboard.persist.Id;

public interface IBookmark
{
  String getTitle();

  String getFileEntryPath();

  boolean getFolderInd();

  Id getParentId();

  Id getUserId();
}

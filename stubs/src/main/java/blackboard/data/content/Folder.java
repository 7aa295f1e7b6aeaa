/*
 * Stand-in of the course-management server's content folder: a content item with children.
 */
package blackboard.data.content;

import java.util.ArrayList;
import java.util.List;

public class Folder extends Content
{
  private static final long serialVersionUID = 1L;

  private final List<Content> _children = new ArrayList<Content>();

  public Folder()
  {
    setIsFolder(true);
  }

  /** The child items, filled when the folder was loaded with its descendants. */
  public List<Content> getChildren()
  {
    return _children;
  }
}

/*
 * Stand-in of the course-management server's record of a content-system file that a course object
 * links to (after a copy, import or move); CSResultSet files it under the outcome of the operation.
 */
package blackboard.admin.cxutil;

import blackboard.persist.Id;

public class CSResource
{
  public enum CSStatus
  {
    Succeeded, InsufficientPermission, FileNotFound, OtherException
  }

  private final Id _courseId;
  private final Id _parentId;
  private final String _resourceId;

  public CSResource(Id courseId, Id parentId, String resourceId)
  {
    _courseId = courseId;
    _parentId = parentId;
    _resourceId = resourceId;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  /** The course object (content item, forum, ...) that links to the file. */
  public Id getParentId()
  {
    return _parentId;
  }

  /** The content-system location or permanent URL of the file. */
  public String getResourceId()
  {
    return _resourceId;
  }
}

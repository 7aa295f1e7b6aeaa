/*
 * Stand-in of the course-management server's record of a content-system file that a course object
 * links to (after a copy, import or move), with the outcome of the operation.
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
  private final String _name;
  private final CSStatus _status;

  public CSResource(Id courseId, Id parentId, String resourceId, String name, CSStatus status)
  {
    _courseId = courseId;
    _parentId = parentId;
    _resourceId = resourceId;
    _name = name;
    _status = status;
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

  public String getName()
  {
    return _name;
  }

  public CSStatus getStatus()
  {
    return _status;
  }
}

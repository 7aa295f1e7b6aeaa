/*
 * Stand-in of the course-management server's link between a course object and a content-system resource.
 */
package blackboard.platform.contentsystem.data;

public interface ICSResourceLink
{
  enum StorageType
  {
    PUBLIC, PRIVATE
  }
}

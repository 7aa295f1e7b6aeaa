/*
 * Stand-in of the course-management server's content-system file.
 */
package blackboard.platform.contentsystem.data;

public interface ResourceFile extends Resource
{
  int getVersion();
}

/*
 * Stand-in of the course-management server's resource link together with its course and parent object.
 */
package blackboard.platform.contentsystem.data;

public interface ICSResourceLinkWrapper
{
  ICSResourceLink getLink();
}

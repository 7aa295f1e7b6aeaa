/*
 * Stand-in of the course-management server's factory of the extended content-system service (the same
 * service that ContentSystemServiceFactory starts).
 */
package blackboard.platform.contentsystem.service;

public class ContentSystemServiceExFactory
{
  public static ContentSystemServiceEx getInstance()
  {
    return (ContentSystemServiceEx) ContentSystemServiceFactory.getService();
  }
}

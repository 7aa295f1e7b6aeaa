/*
 * Stand-in of the course-management server's session manager service factory.
 */
package blackboard.platform.session;

public class BbSessionManagerServiceFactory
{
  public static BbSessionManagerService getInstance()
  {
    return BbSessionManagerServiceExFactory.getInstance();
  }
}

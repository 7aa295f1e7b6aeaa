/*
 * Stand-in of the course-management server's extended session manager service factory.
 */
package blackboard.platform.session;

import blackboard.platform.session.impl.BbSessionManagerServiceImpl;

public class BbSessionManagerServiceExFactory
{
  private static final BbSessionManagerServiceEx INSTANCE = new BbSessionManagerServiceImpl();

  public static BbSessionManagerServiceEx getInstance()
  {
    return INSTANCE;
  }
}

/*
 * Stand-in of the course-management server's "no session" value: returned when a request carries no
 * known session.
 */
package blackboard.platform.session.impl;

import blackboard.persist.PersistenceException;
import blackboard.platform.session.BbSession;

public class NullSession extends BbSession
{
  public NullSession()
  {
    super("");
  }

  @Override
  public void setGlobalKey(String key, String value) throws PersistenceException
  {
    throw new PersistenceException("There is no session to store " + key + " in");
  }
}

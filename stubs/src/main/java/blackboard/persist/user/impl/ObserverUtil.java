/*
 * Stand-in of the course-management server's observer helper.
 */
package blackboard.persist.user.impl;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.SimpleSelectQuery;

public class ObserverUtil
{
  /** A user is an observer when observer_association names at least one user they observe. */
  public static boolean isObserver(User user) throws PersistenceException
  {
    if (user == null || !user.getId().isSet())
    {
      return false;
    }
    SimpleSelectQuery query = new SimpleSelectQuery(ObserverAssociationDbMap.MAP);
    query.addWhere("observerId", user.getId());
    query.run();
    return query.getResult() != null;
  }
}

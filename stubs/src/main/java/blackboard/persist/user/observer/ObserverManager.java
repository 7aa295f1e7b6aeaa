/*
 * Stand-in of the course-management server's observer manager: the users an observer observes
 * (table observer_association).
 */
package blackboard.persist.user.observer;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.user.impl.ObserverAssociationDbMap;
import blackboard.persist.user.impl.ObserverUtil;
import blackboard.persist.user.impl.UserDbMap;

import java.util.List;

public class ObserverManager
{
  /** The available users the observer observes, by user name. */
  public List<User> loadAssociationsAsUserByAvailableStatus(User observer) throws PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(UserDbMap.MAP, "u");
    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner, ObserverAssociationDbMap.MAP, "oa",
                                              "userId", "id", false);
    join.getCriteria().add(join.getCriteria().equal("observerId", observer.getId()));
    query.setSingleObject(true);
    query.addWhere("RowStatus", 0);
    query.addWhere("IsAvailable", Boolean.TRUE);
    query.addOrderBy("UserName");
    query.run();
    return query.getResults();
  }

  public boolean isValidObserver(User user) throws PersistenceException
  {
    return user != null && user.getIsAvailable() && ObserverUtil.isObserver(user);
  }

  /** The user the observer currently looks at: the first one they observe, or null. */
  public User getCurrentObservee(User observer) throws PersistenceException
  {
    List<User> observees = loadAssociationsAsUserByAvailableStatus(observer);
    return observees.isEmpty() ? null : observees.get(0);
  }
}

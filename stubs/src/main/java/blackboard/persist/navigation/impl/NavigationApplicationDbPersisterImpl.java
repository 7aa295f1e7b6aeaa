/*
 * Stand-in of the course-management server's persister of registered applications: writes application.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.NavigationApplicationDbPersister;

public class NavigationApplicationDbPersisterImpl extends NewBaseDbPersister<NavigationApplication>
  implements NavigationApplicationDbPersister
{
  public NavigationApplicationDbPersisterImpl()
  {
    super(false);
  }

  public void persist(NavigationApplication application) throws ValidationException, PersistenceException
  {
    doPersist(NavigationApplicationDbMap.MAP, application, null);
  }
}

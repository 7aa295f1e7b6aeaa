/*
 * Stand-in of the course-management server's loader of registered applications: reads application.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.NavigationApplicationDbLoader;

public class NavigationApplicationDbLoaderImpl extends NewBaseDbLoader<NavigationApplication>
  implements NavigationApplicationDbLoader
{
  public NavigationApplication loadByApplication(String application) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(NavigationApplicationDbMap.MAP);
    query.addWhere("Application", application);
    return loadObject(query, null);
  }
}

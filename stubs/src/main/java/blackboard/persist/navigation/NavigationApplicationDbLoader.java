/*
 * Stand-in of the course-management server's loader of registered applications (table application).
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

public interface NavigationApplicationDbLoader extends Loader
{
  String TYPE = "NavigationApplicationDbLoader";
  DbLoaderFactory<NavigationApplicationDbLoader> Default =
      DbLoaderFactory.newInstance(NavigationApplicationDbLoader.class, TYPE);

  NavigationApplication loadByApplication(String application) throws KeyNotFoundException, PersistenceException;
}

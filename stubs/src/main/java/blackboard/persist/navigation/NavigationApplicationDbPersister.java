/*
 * Stand-in of the course-management server's persister of registered applications (table application).
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

public interface NavigationApplicationDbPersister extends Persister
{
  String TYPE = "NavigationApplicationDbPersister";
  DbPersisterFactory<NavigationApplicationDbPersister> Default =
      DbPersisterFactory.newInstance(NavigationApplicationDbPersister.class, TYPE);

  void persist(NavigationApplication application) throws ValidationException, PersistenceException;
}

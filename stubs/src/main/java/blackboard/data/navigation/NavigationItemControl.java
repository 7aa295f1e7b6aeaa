/*
 * Stand-in of the course-management server's navigation control helper.
 */
package blackboard.data.navigation;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.log.LogServiceFactory;

public class NavigationItemControl
{
  /** Whether the application's pages must be served over SSL (application.ssl_ind). */
  public static boolean applicationRequiresSSL(String application)
  {
    try
    {
      return NavigationApplicationDbLoader.Default.getInstance().loadByApplication(application).getRequiresSsl();
    }
    catch (KeyNotFoundException e)
    {
      return false;
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Cannot load application " + application, e);
      return false;
    }
  }
}

/*
 * Stand-in of the course-management server's dispatcher of user lifecycle events: hands an event to
 * each listener registered under extension point "blackboard.platform.userLifecycleEventListener".
 */
package blackboard.platform.user.event;

import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;

import java.util.Collection;

public class UserLifecycleEventManager
{
  public static final String LISTENER_EXTENSION_POINT = "blackboard.platform.userLifecycleEventListener";

  /** Calls every listener; returns false when one of them failed or answered false. */
  public static boolean fireEvent(UserLifecycleEvent event)
  {
    boolean ok = true;
    Collection<UserLifecycleEventListener> listeners = ExtensionRegistryFactory.getInstance()
        .getExtensions(LISTENER_EXTENSION_POINT);
    for (UserLifecycleEventListener listener : listeners)
    {
      try
      {
        ok &= listener.processUserEvent(event);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logError("User event listener " + listener.getClass().getName() + " failed", e);
        ok = false;
      }
    }
    return ok;
  }
}

/*
 * Stand-in of the course-management server's singleton task manager: runs a singleton task in the
 * calling thread unless a run with the same lock id is already active in this process (then it is
 * skipped). A thread without a context gets the one of the default virtual installation for the run.
 */
package blackboard.util.singleton;

import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextManagerServerImpl;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SingletonManager
{
  private static final Set<String> RUNNING = ConcurrentHashMap.newKeySet();

  /** Runs the task; returns false when another run of the same lock id was active and this one was skipped. */
  public static boolean execute(SingletonTimerTask task) throws Exception
  {
    if (!RUNNING.add(task.getLockId()))
    {
      return false;
    }
    ContextManagerServerImpl cm = (ContextManagerServerImpl) ContextManagerFactory.getInstance();
    boolean setContext = !cm.isContextSet();
    if (setContext)
    {
      cm.setContext(VirtualInstallationManagerFactory.getInstance().getDefaultVirtualInstallation());
    }
    try
    {
      task.execute();
      return true;
    }
    finally
    {
      if (setContext)
      {
        cm.releaseContext();
      }
      RUNNING.remove(task.getLockId());
    }
  }
}

/*
 * Stand-in of the course-management server's timer task that runs once per virtual installation: each
 * run sets the context of the installation, calls runTask() and releases the context.
 */
package blackboard.platform.impl.services.task;

import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.util.TimerTask;

public abstract class VISpecificTimerTask extends TimerTask
{
  protected abstract String getRegisteredTaskName();

  protected abstract long getRegisterTaskPeriod();

  public abstract void runTask();

  /** The period the task registers with, read by the server when it schedules the task. */
  public long getPeriod()
  {
    return getRegisterTaskPeriod();
  }

  @Override
  public void run()
  {
    ContextManager cm = ContextManagerFactory.getInstance();
    for (VirtualInstallation vi : VirtualInstallationManagerFactory.getInstance().getAllVirtualInstallations())
    {
      cm.setContext(vi);
      try
      {
        runTask();
      }
      catch (RuntimeException e)
      {
        LogServiceFactory.getInstance().logError("Timer task " + getRegisteredTaskName() + " failed", e);
      }
      finally
      {
        cm.releaseContext();
      }
    }
  }
}

/*
 * Stand-in of the course-management server's singleton timer task: a timer task of which only one run
 * per lock id may be active at a time (see SingletonManager).
 */
package blackboard.util.singleton;

import blackboard.platform.log.LogServiceFactory;

import java.util.TimerTask;

public abstract class SingletonTimerTask extends TimerTask
{
  private final String _lockId;

  protected SingletonTimerTask(String lockId)
  {
    _lockId = lockId;
  }

  public String getLockId()
  {
    return _lockId;
  }

  public abstract void execute() throws Exception;

  @Override
  public void run()
  {
    try
    {
      SingletonManager.execute(this);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Singleton task " + _lockId + " failed", e);
    }
  }
}

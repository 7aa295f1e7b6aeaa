/*
 * Stand-in of the course-management server's queued task manager factory. The first call starts the
 * manager and recovers the tasks an earlier process left unfinished.
 */
package blackboard.platform.queue;

public class QueuedTaskManagerFactory
{
  private static QueuedTaskManager _instance;

  public static synchronized QueuedTaskManager getInstance()
  {
    if (_instance == null)
    {
      _instance = new QueuedTaskManager();
      _instance.recover();
    }
    return _instance;
  }
}

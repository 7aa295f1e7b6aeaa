/*
 * Stand-in of the course-management server's observer manager factory.
 */
package blackboard.persist.user.observer;

public class ObserverManagerFactory
{
  private static final ObserverManager INSTANCE = new ObserverManager();

  public static ObserverManager getInstance()
  {
    return INSTANCE;
  }
}

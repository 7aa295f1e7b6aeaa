/*
 * Stand-in of the course-management server's conference manager factory.
 */
package blackboard.data.discussionboard.datamanager;

public class ConferenceManagerFactory
{
  private static final ConferenceManager INSTANCE = new ConferenceManager();

  public static ConferenceManager getInstance()
  {
    return INSTANCE;
  }
}

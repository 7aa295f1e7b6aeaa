/*
 * Stand-in of the course-management server's conference manager: loads conferences.
 */
package blackboard.data.discussionboard.datamanager;

import blackboard.data.discussionboard.Conference;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ConferenceDbLoader;

public class ConferenceManager
{
  public Conference loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return ConferenceDbLoader.Default.getInstance().loadById(id);
  }
}

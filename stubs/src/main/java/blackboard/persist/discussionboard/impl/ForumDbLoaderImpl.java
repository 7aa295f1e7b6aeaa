/*
 * Stand-in of the course-management server's forum loader: reads forum_main.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Forum;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.util.List;

public class ForumDbLoaderImpl extends NewBaseDbLoader<Forum> implements ForumDbLoader
{
  public Forum loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ForumDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, null);
  }

  public List<Forum> loadByConferenceId(Id conferenceId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ForumDbMap.MAP);
    query.addWhere("ConferenceId", conferenceId);
    query.addOrderBy("id");
    return loadList(query, null);
  }
}

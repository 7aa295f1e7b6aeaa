/*
 * Stand-in of the course-management server's forum loader (table forum_main).
 */
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Forum;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface ForumDbLoader extends Loader
{
  String TYPE = "ForumDbLoader";
  DbLoaderFactory<ForumDbLoader> Default = DbLoaderFactory.newInstance(ForumDbLoader.class, TYPE);

  Forum loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /** The forums of the discussion board, by id. */
  List<Forum> loadByConferenceId(Id conferenceId) throws KeyNotFoundException, PersistenceException;
}

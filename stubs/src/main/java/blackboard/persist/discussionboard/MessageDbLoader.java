/*
 * Stand-in of the course-management server's discussion message loader (table msg_main).
 */
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.Message;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface MessageDbLoader extends Loader
{
  String TYPE = "MessageDbLoader";
  DbLoaderFactory<MessageDbLoader> Default = DbLoaderFactory.newInstance(MessageDbLoader.class, TYPE);

  /** The threads of the forum: its first messages, each with its replies (and theirs). */
  List<Message> loadAllByForumId(Id forumId) throws KeyNotFoundException, PersistenceException;
}

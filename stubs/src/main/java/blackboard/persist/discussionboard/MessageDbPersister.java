/*
 * Stand-in of the course-management server's discussion message persister (table msg_main).
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

public interface MessageDbPersister extends Persister
{
  String TYPE = "MessageDbPersister";
  DbPersisterFactory<MessageDbPersister> Default = DbPersisterFactory.newInstance(MessageDbPersister.class, TYPE);

  void persist(Message message) throws ValidationException, PersistenceException;
}

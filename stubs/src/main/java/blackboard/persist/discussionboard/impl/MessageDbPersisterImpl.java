/*
 * Stand-in of the course-management server's discussion message persister: writes msg_main.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

public class MessageDbPersisterImpl extends NewBaseDbPersister<Message> implements MessageDbPersister
{
  public MessageDbPersisterImpl()
  {
    super(false);
  }

  public void persist(Message message) throws ValidationException, PersistenceException
  {
    doPersist(MessageDbMap.MAP, message, null);
  }
}

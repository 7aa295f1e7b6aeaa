/*
 * Stand-in of the course-management server's discussion forum persister: writes forum_main.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Forum;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ForumDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

public class ForumDbPersisterImpl extends NewBaseDbPersister<Forum> implements ForumDbPersister
{
  public ForumDbPersisterImpl()
  {
    super(false);
  }

  public void persist(Forum forum) throws ValidationException, PersistenceException
  {
    doPersist(ForumDbMap.MAP, forum, null);
  }
}

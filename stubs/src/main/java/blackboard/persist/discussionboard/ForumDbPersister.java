/*
 * Stand-in of the course-management server's discussion forum persister (table forum_main).
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Forum;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

public interface ForumDbPersister extends Persister
{
  String TYPE = "ForumDbPersister";
  DbPersisterFactory<ForumDbPersister> Default = DbPersisterFactory.newInstance(ForumDbPersister.class, TYPE);

  void persist(Forum forum) throws ValidationException, PersistenceException;
}

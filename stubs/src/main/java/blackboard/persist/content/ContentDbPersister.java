/*
 * Stand-in of the course-management server's content item persister (table course_contents).
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

public interface ContentDbPersister extends Persister
{
  String TYPE = "ContentDbPersister";
  DbPersisterFactory<ContentDbPersister> Default = DbPersisterFactory.newInstance(ContentDbPersister.class, TYPE);

  void persist(Content content) throws ValidationException, PersistenceException;
}

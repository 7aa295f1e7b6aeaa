/*
 * Stand-in of the course-management server's persister of content files (table files).
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.ContentFile;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

public interface ContentFileDbPersister extends Persister
{
  String TYPE = "ContentFileDbPersister";
  DbPersisterFactory<ContentFileDbPersister> Default =
      DbPersisterFactory.newInstance(ContentFileDbPersister.class, TYPE);

  void persist(ContentFile file) throws ValidationException, PersistenceException;
}

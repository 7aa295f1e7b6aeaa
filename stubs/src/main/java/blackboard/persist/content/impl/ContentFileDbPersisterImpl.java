/*
 * Stand-in of the course-management server's persister of content files: inserts or updates files rows.
 */
package blackboard.persist.content.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.ContentFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

public class ContentFileDbPersisterImpl extends NewBaseDbPersister<ContentFile> implements ContentFileDbPersister
{
  public ContentFileDbPersisterImpl()
  {
    super(false);
  }

  public void persist(ContentFile file) throws ValidationException, PersistenceException
  {
    doPersist(ContentFileDbMap.MAP, file, null);
  }
}

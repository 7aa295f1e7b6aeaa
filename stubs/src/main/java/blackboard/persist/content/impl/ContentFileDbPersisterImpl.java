/*
 * Stand-in of the course-management server's persister of content files: inserts or updates files rows
 * (the registry entries are written by FileRegistryEntryDbPersister).
 */
package blackboard.persist.content.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.ContentFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class ContentFileDbPersisterImpl extends NewBaseDbPersister<ContentFile> implements ContentFileDbPersister
{
  public ContentFileDbPersisterImpl()
  {
    super(false);
  }

  public void persist(ContentFile file) throws ValidationException, PersistenceException
  {
    persist(file, null);
  }

  public void persist(ContentFile file, Connection con) throws ValidationException, PersistenceException
  {
    doPersist(ContentFileDbMap.MAP, file, con);
  }
}

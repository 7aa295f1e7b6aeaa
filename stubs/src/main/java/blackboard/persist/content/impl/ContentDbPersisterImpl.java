/*
 * Stand-in of the course-management server's content item persister: inserts or updates course_contents.
 */
package blackboard.persist.content.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

public class ContentDbPersisterImpl extends NewBaseDbPersister<Content> implements ContentDbPersister
{
  public ContentDbPersisterImpl()
  {
    super(false);
  }

  public void persist(Content content) throws ValidationException, PersistenceException
  {
    doPersist(ContentDbMap.MAP, content, null);
  }
}

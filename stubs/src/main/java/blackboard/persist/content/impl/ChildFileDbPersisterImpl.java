/*
 * Stand-in of the course-management server's persister of child files: updates files.parent_pk1.
 */
package blackboard.persist.content.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.ChildFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;

public class ChildFileDbPersisterImpl extends NewBaseDbPersister<ChildFile>
{
  private static final ChildFileDbPersisterImpl INSTANCE = new ChildFileDbPersisterImpl();

  private ChildFileDbPersisterImpl()
  {
    super(false);
  }

  public static ChildFileDbPersisterImpl getInstance()
  {
    return INSTANCE;
  }

  public void persist(ChildFile childFile) throws ValidationException, PersistenceException
  {
    doPersist(ChildFileDbMap.MAP, childFile, null);
  }
}

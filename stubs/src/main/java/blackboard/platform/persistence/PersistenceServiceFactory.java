/*
 * Stand-in of the course-management server's persistence service factory.
 */
package blackboard.platform.persistence;

import blackboard.persist.BbPersistenceManager;

public class PersistenceServiceFactory
{
  private static final PersistenceServiceFactory INSTANCE = new PersistenceServiceFactory();

  public static PersistenceServiceFactory getInstance()
  {
    return INSTANCE;
  }

  public BbPersistenceManager getDbPersistenceManager()
  {
    return BbPersistenceManager.getDefault();
  }
}

package blackboard.cms.util;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;

/**
 * Database helpers shared by the content system's managers.
 */
public class CMSDatabaseUtil
{
  /**
   * One persister is shared by all calls.
   */
  private static final MapPersister PERSISTER = new MapPersister();

  /**
   * Saves the object through the given mapping: inserted when its id is not set yet (the new id is set on the
   * object), updated otherwise.
   * 
   * @param map the mapping of the object's table
   * @param obj the object to save
   * @param con the database connection, or null for a connection of its own
   * @throws PersistenceException if the object is not valid or the database failed
   */
  public static void doPersist(DbObjectMap map, Identifiable obj, Connection con) throws PersistenceException
  {
    try
    {
      PERSISTER.persist(map, obj, con);
    }
    catch (ValidationException e)
    {
      // The validation failure is wrapped, keeping its message, so callers handle only
      // PersistenceException.
      throw new PersistenceException(e.getMessage(), e);
    }
  }

  private static class MapPersister extends NewBaseDbPersister<Identifiable>
  {
    MapPersister()
    {
      super(false);
    }

    void persist(DbObjectMap map, Identifiable obj, Connection con) throws ValidationException, PersistenceException
    {
      // Java looks for doPersist in this class and its superclasses before the enclosing class. So
      // this calls the inherited doPersist, not CMSDatabaseUtil.doPersist.
      doPersist(map, obj, con);
    }
  }
}

/*
 * Stand-in helper of the course-management server's registries: reads and writes one entry (key of an
 * owner) of a registry table through its map.
 */
package blackboard.persist.registry.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;

public final class RegistryStore extends NewBaseDbPersister<Object>
{
  private static final RegistryStore INSTANCE = new RegistryStore();

  private RegistryStore()
  {
    super(false);
  }

  /** The entry of the key, or null; ownerProperty is null for a registry without owners. */
  public static Object load(DbObjectMap map, String ownerProperty, Object owner, String key)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(map);
    if (ownerProperty != null)
    {
      query.addWhere(ownerProperty, owner);
    }
    query.addWhere("Key", key);
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException("Cannot read registry " + map.getTableName(), e);
    }
    return query.getResult();
  }

  /** Inserts or updates the entry. */
  public static void store(DbObjectMap map, Object entry)
  {
    try
    {
      INSTANCE.doPersist(map, entry, null);
    }
    catch (ValidationException e)
    {
      throw new PersistenceRuntimeException("Invalid entry of registry " + map.getTableName(), e);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException("Cannot write registry " + map.getTableName(), e);
    }
  }
}

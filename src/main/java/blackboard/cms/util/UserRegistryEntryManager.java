/*
 * Provides static save, delete and load helpers for UserRegistryEntry rows, all driven by
 * UserRegistryEntryDbMap.MAP. Most operations also have an overload without a Connection that
 * passes null. Saving goes through CMSDatabaseUtil.doPersist. Deleting by id uses a delete
 * procedure query, while deleting by user and key uses a simple delete query with two property
 * filters. Loads use SimpleSelectQuery with equality filters on the id, the user id or the key.
 */
package blackboard.cms.util;

import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.impl.UserRegistryEntryDbMap;

import java.sql.Connection;
import java.util.List;

public class UserRegistryEntryManager {
    public static void save(UserRegistryEntry ure, Connection con) throws PersistenceException {
        CMSDatabaseUtil.doPersist(UserRegistryEntryDbMap.MAP, ure, con);
    }

    public static void save(UserRegistryEntry ure) throws PersistenceException {
        save(ure, null);
    }

    public static void deleteById(Id id) throws PersistenceException {
        deleteById(id, null);
    }

    public static void deleteById(Id id, Connection con) throws PersistenceException {
        DeleteProcedureQuery query = new DeleteProcedureQuery(UserRegistryEntryDbMap.MAP);
        query.addParameter("id", id);
        query.run(con);
    }

    /**
     * Has no Connection variant. The query runs through the no-argument run().
     */
    public static void deleteByUserIdAndKey(Id id, String registryKey) throws PersistenceException {
        SimpleDeleteQuery query = new SimpleDeleteQuery(UserRegistryEntryDbMap.MAP);
        query.addWhere("UserId", id);
        query.addWhere("Key", registryKey);
        query.run();
    }

    /**
     * Returns the query's single result through getResult. The "id" property name must match the
     * map.
     */
    public static UserRegistryEntry loadById(Id id, Connection con) throws PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(UserRegistryEntryDbMap.MAP);
        query.addWhere("id", id);
        query.run(con);
        return (UserRegistryEntry) query.getResult();
    }

    public static UserRegistryEntry loadById(Id id) throws PersistenceException {
        return loadById(id, null);
    }

    public static UserRegistryEntry loadByUserIdAndKey(Id id, String key, Connection con) throws PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(UserRegistryEntryDbMap.MAP);
        query.addWhere("UserId", id);
        query.addWhere("Key", key);
        query.run(con);
        return (UserRegistryEntry) query.getResult();
    }

    public static UserRegistryEntry loadByUserIdAndKey(Id id, String key) throws PersistenceException {
        return loadByUserIdAndKey(id, key, null);
    }

    /**
     * Returns every entry for the user from getResults, cast to the entry list type.
     */
    public static List<UserRegistryEntry> loadByUserId(Id id, Connection con) throws PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(UserRegistryEntryDbMap.MAP);
        query.addWhere("UserId", id);
        query.run(con);
        return query.getResults();
    }

    public static List<UserRegistryEntry> loadByUserId(Id id) throws PersistenceException {
        return loadByUserId(id, null);
    }
}

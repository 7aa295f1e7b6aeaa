package blackboard.cms.search;

import blackboard.cms.search.impl.SavedSearchDbMap;
import blackboard.cms.util.CMSDatabaseUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

/**
 * Static persistence helpers for SavedSearch built on SavedSearchDbMap.MAP. Each overload without
 * a Connection forwards null to its Connection form.
 */
public class SavedSearchManager
{
    /**
     * Persists a {@link SavedSearch}. If the save operation is part of group of other persistence calls, then use this
     * interface, providing the appropriate {@link Connection}. 
     * 
     * @param search
     * @param conn
     * @throws PersistenceException
     */
    public static void save(SavedSearch search, Connection conn)
    throws PersistenceException
    {
      CMSDatabaseUtil.doPersist(SavedSearchDbMap.MAP, search, conn);
    }
 
    /**
     * Persists a {@link SavedSearch}. If the save operation is part of group of other persistence calls, then use run
     * the method which accepts a {@link Connection}.
     * 
     * @param search
     * @throws PersistenceException
     */
    public static void save(SavedSearch search)
    throws PersistenceException
    {
      // A null connection marks a standalone call rather than part of a caller's group of
      // persistence calls.
      SavedSearchManager.save(search, null);
    }
    
    /**
     * Deletes a {@link SavedSearch} given at Id. If the save operation is part of group of other persistence calls,
     * then use run the method which accepts a {@link Connection}.
     * 
     * @param id
     * @throws PersistenceException
     */
    public static void deleteById(Id id)
    throws PersistenceException
    {
      SavedSearchManager.deleteById(id, null);
    }

    /**
     * Deletes a {@link SavedSearch} given at Id. If the save operation is part of group of other persistence calls, then
     * use this interface, providing the appropriate {@link Connection}. 
     * 
     * @param id
     * @param conn
     * @throws PersistenceException
     */
    public static void deleteById(Id id, Connection conn)
    throws PersistenceException
    {
      DeleteProcedureQuery query = new DeleteProcedureQuery(SavedSearchDbMap.MAP);
      // The same delete procedure removes one row when given "id". deleteByUserId passes "UserId"
      // instead to remove all of a user's rows.
      query.addParameter("id", id);
      query.run(conn);
    }
    
    /**
     * Deletes all the {@link SavedSearch} objects for a given userId. If the save operation is part of group of other persistence calls,
     * then use run the method which accepts a {@link Connection}.
     * 
     * @param id
     * @throws PersistenceException
     */
    public static void deleteByUserId(Id id)
    throws PersistenceException
    {
      SavedSearchManager.deleteByUserId(id, null);
    }

    /**
     * Deletes all the {@link SavedSearch} objects for a given userId. If the save operation is part of group of other persistence calls, then
     * use this interface, providing the appropriate {@link Connection}. 
     * 
     * @param id
     * @param conn
     * @throws PersistenceException
     */
    public static void deleteByUserId(Id id, Connection conn)
    throws PersistenceException
    {
      DeleteProcedureQuery query = new DeleteProcedureQuery(SavedSearchDbMap.MAP);
      query.addParameter("UserId", id);
      query.run(conn);
    }

    /**
     * Loads a {@link SavedSearch} by Id.
     * 
     * @param id
     * @param conn
     * @return the saved search
     * @throws PersistenceException
     */
    public static SavedSearch loadById(Id id, Connection conn)
    throws PersistenceException
    {
      SimpleSelectQuery query = new SimpleSelectQuery(SavedSearchDbMap.MAP);
      // The column name "id" selects a single row. The other loaders filter on "UserId" and
      // "SearchType", the attribute names set in the SavedSearch constructor.
      query.addWhere("id", id);
      query.run(conn);
      // Yields a single result cast to SavedSearch.
      return (SavedSearch)query.getResult();
    }

    /**
     * Loads a {@link SavedSearch} by Id.
     * 
     * @param id
     * @return the saved search
     * @throws PersistenceException
     */
    public static SavedSearch loadById(Id id)
    throws PersistenceException
    {
      return SavedSearchManager.loadById(id, null);
    }

    /**
     * Loads all the {@link SavedSearch} objects for a particular user.
     * 
     * @param id
     * @param conn
     * @return <SavedSearch>
     * @throws PersistenceException
     */
    public static List<SavedSearch> loadByUserId(Id id, Connection conn)
    throws PersistenceException
    {
      SimpleSelectQuery query = new SimpleSelectQuery(SavedSearchDbMap.MAP);
      query.addWhere("UserId", id);
      query.run(conn);
      // Unchecked cast: the query map is SavedSearchDbMap.MAP, which supplies the SavedSearch
      // rows.
      return (List<SavedSearch>)query.getResults();
    }

    /**
     * Loads all the {@link SavedSearch} objects for a particular user.
     * 
     * @param id
     * @return <SavedSearch>
     * @throws PersistenceException
     */
    public static List<SavedSearch> loadByUserId(Id id)
    throws PersistenceException
    {
      return SavedSearchManager.loadByUserId(id, null);
    }

    /**
     * Loads all the {@link SavedSearch} objects of a given search type.
     * 
     * @param type
     * @param conn
     * @return <SavedSearch>
     * @throws PersistenceException
     */
    public static List<SavedSearch> loadBySearchType(String type, Connection conn)
    throws PersistenceException
    {
      SimpleSelectQuery query = new SimpleSelectQuery(SavedSearchDbMap.MAP);
      query.addWhere("SearchType", type);
      query.run(conn);
      // Filters on the stored SearchType string as given.
      return (List<SavedSearch>)query.getResults();
    }

    /**
     * Loads all the {@link SavedSearch} objects of a given search type.
     * 
     * @param type
     * @return <SavedSearch>
     * @throws PersistenceException
     */
    public static List<SavedSearch> loadBySearchType(String type)
    throws PersistenceException
    {
      return SavedSearchManager.loadBySearchType(type, null);
    }
}

package blackboard.cms.lrngobj;

import blackboard.cms.lrngobj.impl.LOCategoryDbMap;
import blackboard.cms.util.CMSDatabaseUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.api.PublicAPI;

import java.sql.Connection;
import java.util.List;

/**
 * This manager persists and loads objects of type <code>LOCategory</code>.
 *
 * @see LOCategory
 */
@PublicAPI
public class LOCategoryManager
{
  /**
   * Saves or updates an LOCategory.
   * 
   * @param obj LOCategory to persist.
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   */
  public static void save(LOCategory obj, Connection con) throws PersistenceException
  {
    // Both save overloads end here. The one-argument form passes a null connection, so a new one
    // is acquired.
    CMSDatabaseUtil.doPersist(LOCategoryDbMap.MAP, obj, con);
  }

  /**
   * Saves or updates an LOCategory.
   * 
   * @param obj LOCategory to persist.
   * @throws PersistenceException
   */
  public static void save(LOCategory obj) throws PersistenceException
  {
    save(obj, null);
  }

  /**
   * Deletes an LOCategory.
   * 
   * @param id Id of the LOCategory to delete.
   * @throws PersistenceException
   */
  public static void deleteById(Id id) throws PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * Deletes an LOCategory.
   * 
   * @param id Id of the LOCategory to delete.
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   */
  public static void deleteById(Id id, Connection con) throws PersistenceException
  {
    // The delete goes through the map's delete procedure with "id" as its only parameter. This
    // method sends nothing else for child categories or items that name this id.
    DeleteProcedureQuery query = new DeleteProcedureQuery(LOCategoryDbMap.MAP);
    query.addParameter("id", id);
    query.run(con);
  }

  /**
   * Loads an LOCategory.
   * 
   * @param id Id of the LOCategory to load.
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   * @return The the <code>LOCategory</code> that has the given <code>id</code>
   *         or <code>null</code> if no such <code>LOCategory</code> exists.
   */
  public static LOCategory loadById(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LOCategoryDbMap.MAP);
    query.addWhere("id", id);
    query.run(con);
    return (LOCategory) query.getResult();
  }

  /**
   * Loads an LOCategory.
   * 
   * @param id Id of the LOCategory to load.
   * @throws PersistenceException
   * @return The the <code>LOCategory</code> that has the given <code>id</code>
   *         or <code>null</code> if no such <code>LOCategory</code> exists.
   */
  public static LOCategory loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Loads all LOCategory objects that have the given parent category Id.
   * 
   * @param parentId ParentId of the LOCategory objects to load.
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOCategory> loadByParentId(Id parentId, Connection con)
        throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LOCategoryDbMap.MAP);
    query.addWhere("ParentId", parentId);
    // The list loaders here order by Title in the query, so callers get sorted results without
    // sorting again.
    query.addOrderBy("Title");
    query.run(con);
    return query.getResults();
  }

  /**
   * Loads all LOCategory objects that have the given parent category Id.
   * 
   * @param parentId ParentId of the LOCategory objects to load.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOCategory> loadByParentId(Id parentId) throws PersistenceException
  {
    return loadByParentId(parentId, null);
  }

  /**
   * Loads all LOCategory objects.
   * 
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   * @return All LOCategory objects.
   */
  public static List<LOCategory> loadByAll(Connection con) throws PersistenceException
  {
    // There is no where clause, so the whole category table comes back in one query.
    // LOCategoryTree.loadTree uses this to build the full tree.
    SimpleSelectQuery query = new SimpleSelectQuery(LOCategoryDbMap.MAP);
    query.addOrderBy("Title");
    query.run(con);
    return query.getResults();
  }

  /**
   * Loads all LOCategory objects.
   * 
   * @throws PersistenceException
   * @return All LOCategory objects.
   */
  public static List<LOCategory> loadByAll() throws PersistenceException
  {
    return loadByAll(null);
  }

  /**
   * Loads all LOCategory objects that are top-level, i.e. have a null valued
   * parent category Id.
   * 
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOCategory> loadTopLevel(Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LOCategoryDbMap.MAP);
    // Here top level means a null ParentId column. LOCategoryTree instead tests whether the loaded
    // parent Id is set. The two rules must keep selecting the same categories, or the tree and
    // this list will disagree.
    query.addNullWhere("ParentId");
    query.addOrderBy("Title");
    query.run(con);
    return query.getResults();
  }

  /**
   * Loads all LOCategory objects that are top-level, i.e. have a null valued
   * parent category Id.
   * 
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOCategory> loadTopLevel() throws PersistenceException
  {
    return loadTopLevel(null);
  }

}

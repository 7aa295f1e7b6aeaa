package blackboard.cms.lrngobj;

import blackboard.cms.lrngobj.impl.LOItemDbMap;
import blackboard.cms.util.CMSDatabaseUtil;
import blackboard.cms.util.SimpleSelectQueryCS;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.api.PublicAPI;

import java.sql.Connection;
import java.util.List;

/**
 * This manager persists and loads objects of type <code>LOItem</code>.
 *
 * @see LOItem
 */
@PublicAPI
public class LOItemManager
{
  /**
   * Saves or updates an <code>LOItem</code>.
   * 
   * @param obj LOItem to persist.
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   */
  public static void save(LOItem obj, Connection con) throws PersistenceException
  {
    // Both save overloads end here. The one-argument form passes a null connection, so a new one
    // is acquired.
    CMSDatabaseUtil.doPersist(LOItemDbMap.MAP, obj, con);
  }

  /**
   * Saves or updates an LOItem.
   * 
   * @param obj LOItem to persist.
   * @throws PersistenceException
   */
  public static void save(LOItem obj) throws PersistenceException
  {
    save(obj, null);
  }

  /**
   * Deletes an LOItem.
   * 
   * @param id Id of the LOItem to delete.
   * @throws PersistenceException
   */
  public static void deleteById(Id id) throws PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * Deletes an LOItem.
   * 
   * @param id Id of the LOItem to delete.
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   */
  public static void deleteById(Id id, Connection con) throws PersistenceException
  {
    // The delete goes through the map's delete procedure with "id" as its only parameter.
    DeleteProcedureQuery query = new DeleteProcedureQuery(LOItemDbMap.MAP);
    query.addParameter("id", id);
    query.run(con);
  }

  /**
   * Loads an LOItem.
   * 
   * @param id Id of the LOItem to load.
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   * @return The the <code>LOItem</code> with the given <code>id</code> or
   *         <code>null</code> if no such <code>LOItem</code> exists.
   */
  public static LOItem loadById(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LOItemDbMap.MAP);
    // Where keys must be names that LOItemDbMap knows. "id" is lowercase here, while the other
    // keys match the attribute names set in LOItem.
    query.addWhere("id", id);
    query.run(con);
    return (LOItem)query.getResult();
  }

  /**
   * Loads an LOItem.
   * 
   * @param id Id of the LOItem to load.
   * @throws PersistenceException
   * @return The the <code>LOItem</code> with the given <code>id</code> or
   *         <code>null</code> if no such <code>LOItem</code> exists.
   */
  public static LOItem loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Loads all LOItem objects that refer to the given FileEntryPath.
   * 
   * @param fileEntryPath FileEntryPath of the LOItem objects to load.
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadByFileEntryPath(String fileEntryPath, Connection con)
        throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LOItemDbMap.MAP);
    // This is an exact match on the path. It returns a list because several items may share one
    // path.
    query.addWhere("FileEntryPath", fileEntryPath);
    query.addOrderBy("Title");
    query.run(con);
    return query.getResults();
  }

  /**
   * Loads all LOItem objects that refer to the given FileEntryPath.
   * 
   * @param fileEntryPath FileEntryPath of the LOItem objects to load.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadByFileEntryPath(String fileEntryPath)
        throws PersistenceException
  {
    return loadByFileEntryPath(fileEntryPath, null);
  }

  /**
   * Loads all LOItem objects that are of the given status.
   * 
   * @param status Status of the LOItem objects to load.
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadByStatus(LOItem.Status status, Connection con)
        throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LOItemDbMap.MAP);
    // Any status may be requested here, unlike the two text searches below, which always restrict
    // results to APPROVED.
    query.addWhere("Status", status);
    query.addOrderBy("Title");
    query.run(con);
    return query.getResults();
  }

  /**
   * Loads all LOItem objects that are of the given status.
   * 
   * @param status Status of the LOItem objects to load.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadByStatus(LOItem.Status status) throws PersistenceException
  {
    return loadByStatus(status, null);
  }

  /**
   * Loads all LOItem objects that have a <code>Title</code> that begins with
   * the given value. Only <code>LOItem</code> objects of <code>Status</code>
   * <code>LOItem.Status.APPROVED</code> are returned.
   * <p>
   * Comparison is performed <em>case-insensitively</em>.
   * 
   * @param value Value to use in a <code>LIKE 'value%'</code> where clause.
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadWhereTitleStartsWith(String value, Connection con)
        throws PersistenceException
  {
    // SimpleSelectQueryCS supplies the case-insensitive LIKE used below.
    SimpleSelectQueryCS query = new SimpleSelectQueryCS(LOItemDbMap.MAP);
    // The pattern is the value with "%" appended. "geo" gives "geo%", and an empty value gives
    // "%", which matches every approved title. Java concatenation turns null into "null%". Nothing
    // here escapes a "%" or "_" inside the value.
    query.addCaseInsensitiveLikeWhere("Title", value + "%");
    // This filter is fixed, so pending and rejected items can never be reached through the title
    // search.
    query.addWhere("Status", LOItem.Status.APPROVED);
    query.addOrderBy("Title");
    query.run(con);
    return query.getResults();
  }

  /**
   * Loads all LOItem objects that have a <code>Title</code> that begins with
   * the given value. Only <code>LOItem</code> objects of <code>Status</code>
   * <code>LOItem.Status.APPROVED</code> are returned.
   * <p>
   * Comparison is performed <em>case-insensitively</em>.
   * 
   * @param value Value to use in a <code>LIKE 'value%'</code> where clause.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadWhereTitleStartsWith(String value) throws PersistenceException
  {
    return loadWhereTitleStartsWith(value, null);
  }

  /**
   * Loads all LOItem objects that whose data contains the given text.
   * Only <code>LOItem</code> objects of <code>Status</code> <code>LOItem.Status.APPROVED</code>
   * are returned.
   * <p>
   * Comparison is performed <em>case-insensitively</em>.
   * 
   * @param value Value to use in a <code>LIKE '%value%'</code> where clause.
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadWhereRecordDataContains(String value, Connection con)
        throws PersistenceException
  {
    SimpleSelectQueryCS query = new SimpleSelectQueryCS(LOItemDbMap.MAP);
    // The value is wrapped on both sides, so "geo" becomes "%geo%" and an empty value becomes
    // "%%". The same pattern is applied to all five columns.
    query.addCaseInsensitiveLikeWhere(new String[] {"Authors", "Description", "Keywords", "LearningObjectives", "Title"}, "%" + value + "%");
    query.addWhere("Status", LOItem.Status.APPROVED);
    // This query has no order by, unlike the other loaders, so results come back in whatever order
    // the database returns.
    query.run(con);
    return query.getResults();
  }

  /**
   * Loads all LOItem objects that whose data contains the given text.
   * Only <code>LOItem</code> objects of <code>Status</code> <code>LOItem.Status.APPROVED</code>
   * objects are returned.
   * <p>
   * Comparison is performed <em>case-insensitively</em>.
   * 
   * @param value Value to use in a <code>LIKE '%value%'</code> where clause.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadWhereRecordDataContains(String value) throws PersistenceException
  {
    return loadWhereRecordDataContains(value, null);
  }

  /**
   * Loads all LOItem objects that are of the given category Id and the given
   * status.
   * 
   * @param categoryId CategoryId of the LOItem objects to load.
   * @param status Status of the LOItem objects to load.
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadByCategoryIdAndStatus(Id categoryId, LOItem.Status status,
        Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LOItemDbMap.MAP);
    // Both conditions apply: an item must match the category and the status.
    query.addWhere("CategoryId", categoryId);
    query.addWhere("Status", status);
    query.addOrderBy("Title");
    query.run(con);
    return query.getResults();
  }

  /**
   * Loads all LOItem objects that are of the given category Id and the given
   * status.
   * 
   * @param categoryId CategoryId of the LOItem objects to load.
   * @param status Status of the LOItem objects to load.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadByCategoryIdAndStatus(Id categoryId, LOItem.Status status)
        throws PersistenceException
  {
    return loadByCategoryIdAndStatus(categoryId, status, null);
  }

  /**
   * Loads all LOItem objects that have a null valued category Id and are of the
   * given status.
   * 
   * @param status Status of the LOItem objects to load.
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadUncategorizedByStatus(LOItem.Status status, Connection con)
        throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LOItemDbMap.MAP);
    // Uncategorized means a null CategoryId column, while a new LOItem starts with an unset
    // CategoryId.
    query.addNullWhere("CategoryId");
    query.addWhere("Status", status);
    query.addOrderBy("Title");
    query.run(con);
    return query.getResults();
  }

  /**
   * Loads all LOItem objects that have a null valued category Id and are of the
   * given status.
   * 
   * @param status Status of the LOItem objects to load.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadUncategorizedByStatus(LOItem.Status status)
        throws PersistenceException
  {
    return loadUncategorizedByStatus(status, null);
  }

  /**
   * Loads all LOItem objects that have a null valued category Id.
   * 
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadUncategorized(Connection con)
        throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LOItemDbMap.MAP);
    // This is the same null test as loadUncategorizedByStatus without the status filter, so items
    // of every status are returned.
    query.addNullWhere("CategoryId");
    query.addOrderBy("Title");
    query.run(con);
    return query.getResults();
  }

  /**
   * Loads all LOItem objects that have a null valued category Id.
   * 
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadUncategorized() throws PersistenceException
  {
    return loadUncategorized(null);
  }

  /**
   * Loads all LOItem objects that are of the given category Id.
   * 
   * @param categoryId CategoryId of the LOItem objects to load.
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadByCategoryId(Id categoryId, Connection con)
        throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LOItemDbMap.MAP);
    // This is an equality match, so only items directly in this category are returned. Items in
    // its child categories are not included.
    query.addWhere("CategoryId", categoryId);
    query.addOrderBy("Title");
    query.run(con);
    return query.getResults();
  }

  /**
   * Loads all LOItem objects that are of the given category Id.
   * 
   * @param categoryId CategoryId of the LOItem objects to load.
   * @throws PersistenceException
   * @return Matching objects.
   */
  public static List<LOItem> loadByCategoryId(Id categoryId) throws PersistenceException
  {
    return loadByCategoryId(categoryId, null);
  }

  /**
   * Loads all LOItem objects.
   * 
   * @param con If not-null, the connection to use. Otherwise, a new connection
   *          will be acquired.
   * @throws PersistenceException
   * @return All LOItem objects.
   */
  public static List<LOItem> loadAll(Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LOItemDbMap.MAP);
    // There is no where clause, so every item of every status comes back, ordered by Title.
    query.addOrderBy("Title");
    query.run(con);
    return query.getResults();
  }

  /**
   * Loads all LOItem objects.
   * 
   * @throws PersistenceException
   * @return All LOItem objects.
   */
  public static List<LOItem> loadAll() throws PersistenceException
  {
    return loadAll(null);
  }

}

package blackboard.cms.metadata;

import blackboard.cms.metadata.impl.MetadataTemplateDbMap;
import blackboard.cms.util.CMSDatabaseUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.api.PublicAPI;

import java.sql.Connection;
import java.util.List;

/**
 * TemplateManager allows CRUD operations to manage metadata templates. Templates are used to provide fast access to common
 * metadata tags, so that they can be set in bulk.
 * 
 *  
 * @deprecated This Class is deprecated.
 */
@Deprecated
@PublicAPI
public class MetadataTemplateManager
{

  /**
   * Persist a metadata template using the db persitence framework. Updates if the template has a id set, else it Creates.
   * 
   * @param template
   *          The template to persist
   * @param connection
   *          An existing connection, or null
   * @throws PersistenceException
   *           If a problem occurs
   */
  public static void save(MetadataTemplate template, Connection connection) throws PersistenceException
  {
    // The connection is passed on as given. Null is the value the no-connection overloads use.
    CMSDatabaseUtil.doPersist(MetadataTemplateDbMap.MAP, template, connection);
  }

  /**
   * Persist a metadata template using the db persitence framework. Updates if the template has a id set, else it Creates.
   * 
   * @param template
   *          The template to persist
   * @throws PersistenceException
   *           If a problem occurs
   */
  public static void save(MetadataTemplate template) throws PersistenceException
  {
    // Every overload without a connection delegates with null, so both forms share one code path.
    save(template, null);
  }

  /**
   * Deletes a template by the primary key, id
   * 
   * @param id
   *          The id of the object to delete
   * @throws PersistenceException
   *           If a problem occurs
   */
  public static void deleteById(Id id) throws PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * Deletes a template by the primary key, id
   * 
   * @param id
   *          The id of the object to delete
   * @param connection
   *          An existing connection, or null
   * @throws PersistenceException
   *           If a problem occurs
   */
  public static void deleteById(Id id, Connection connection) throws PersistenceException
  {
    // Runs a simple procedural delete based on the id
    DeleteProcedureQuery deleteQuery = new DeleteProcedureQuery(MetadataTemplateDbMap.MAP);
    // "id" names the primary key in MetadataTemplateDbMap.MAP.
    deleteQuery.addParameter("id", id);
    deleteQuery.run(connection);
  }

  /**
   * Deletes a template by its Access Key
   * 
   * @param key
   *          The key of the object to delete
   * @throws PersistenceException
   *           If a problem occurs
   */
  public static void deleteByKey(String key) throws PersistenceException
  {
    deleteByKey(key, null);
  }

  /**
   * Deletes a template by its access key
   * 
   * @param key
   *          The key of the object to delete
   * @param connection
   *          An existing connection, or null
   * @throws PersistenceException
   *           If a problem occurs
   */
  public static void deleteByKey(String key, Connection connection) throws PersistenceException
  {
    // Runs a simple procedural delete based on the key
    DeleteProcedureQuery deleteQuery = new DeleteProcedureQuery(MetadataTemplateDbMap.MAP);
    // "MdKey" is the same attribute name MetadataTemplate uses in its container. Renaming it in
    // one place and not the other breaks deletes and lookups by key.
    deleteQuery.addParameter("MdKey", key);
    // Removes every row whose key matches, and nothing in this class keeps keys unique.
    deleteQuery.run(connection);
  }

  /**
   * Load a metadata template by its primary key
   * 
   * @param id
   *          The id to lookup on
   * @param connection
   *          An existing connection, or null
   * @return The metadata template object
   * @throws PersistenceException
   *           If a problem occurs
   */
  public static MetadataTemplate loadById(Id id, Connection connection) throws PersistenceException
  {
    // Runs a simple select based on the id
    SimpleSelectQuery selectQuery = new SimpleSelectQuery(MetadataTemplateDbMap.MAP);
    // Filters on the primary key, so at most one row matches.
    selectQuery.addWhere("id", id);
    selectQuery.run(connection);

    return (MetadataTemplate) selectQuery.getResult();
  }

  /**
   * Load a metadata template by its primary key
   * 
   * @param id
   *          The id to lookup on
   * @return The metadata template object
   * @throws PersistenceException
   *           If a problem occurs
   */
  public static MetadataTemplate loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Load a metadata template by its Access Key
   * 
   * @param key
   *          The key to lookup
   * @param connection
   *          A connection or null
   * @return The template with that key
   * @throws PersistenceException
   *           If a problem occurs
   */
  public static MetadataTemplate loadByKey(String key, Connection connection) throws PersistenceException
  {
    // Runs a simple select based on the key
    SimpleSelectQuery selectQuery = new SimpleSelectQuery(MetadataTemplateDbMap.MAP);
    // Matches on the stored key exactly as given. Validation rejects keys containing spaces, so a
    // key with spaces finds nothing that passed validation.
    selectQuery.addWhere("MdKey", key);
    selectQuery.run(connection);

    return (MetadataTemplate) selectQuery.getResult();
  }

  /**
   * Load a metadata template by its Access Key
   * 
   * @param key
   *          The key to lookup
   * @return The template with that key
   * @throws PersistenceException
   *           If a problem occurs
   */
  public static MetadataTemplate loadByKey(String key) throws PersistenceException
  {
    return loadByKey(key, null);
  }

  /**
   * Load all metadata templates order by position
   * 
   * @param connection
   *          A connection or null
   * @return A list of all templates
   * @throws PersistenceException
   *           If a problem occurs
   */
  public static List<MetadataTemplate> loadAll(Connection connection) throws PersistenceException
  {
    // Runs a simple select for all objects, odered by position
    SimpleSelectQuery selectQuery = new SimpleSelectQuery(MetadataTemplateDbMap.MAP);
    // Position starts null in a new template. The order of templates with a null or equal position
    // is left to the database.
    selectQuery.addOrderBy("Position");
    selectQuery.run(connection);
    // Returns every template, with no filter applied.
    return selectQuery.getResults();
  }

  /**
   * Load all metadata templates order by position
   * 
   * @return A list of all templates
   * @throws PersistenceException
   *           If a problem occurs
   */
  public static List<MetadataTemplate> loadAll() throws PersistenceException
  {
    return loadAll(null);
  }
}

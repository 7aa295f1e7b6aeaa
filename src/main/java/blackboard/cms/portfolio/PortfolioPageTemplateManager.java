package blackboard.cms.portfolio;

import blackboard.cms.portfolio.impl.PortfolioPageTemplateDbMap;
import blackboard.cms.util.CMSDatabaseUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.api.PublicAPI;

import java.sql.Connection;
import java.util.List;

/**
 * The Portfolio Page Template Manager provides the methods to access and manipulate portfolioPageTemplate
 * data.  The data of portfolioPageTemplate includes title, etc.
 */
@PublicAPI
public class PortfolioPageTemplateManager
{

  /**
   * Save PortfolioPageTemplate object into database:
   * - If PortfolioPageTemplate does not exist, then insert new entry
   * - Else, update entry in database
   *
   * @param pi The PortfolioPageTemplate to persist.
   * @param con The database connection.
   * @see #save(PortfolioPageTemplate)
   * @throws PersistenceException If a database error occurred.
   */
  public static void save(PortfolioPageTemplate pi, Connection con) throws PersistenceException
  {
    // Insert versus update is decided by doPersist. The one-argument overload reaches here with a
    // null connection.
    CMSDatabaseUtil.doPersist(PortfolioPageTemplateDbMap.MAP, pi, con);
  }


  /**
   * Save PortfolioPageTemplate object into database:
   * - If PortfolioPageTemplate does not exist, then insert new entry
   * - Else, update entry in database
   *
   * @param pi The PortfolioPageTemplate which will be set in database.
   * @see #save(PortfolioPageTemplate, Connection)
   * @throws PersistenceException If a database error occurred.
   */
  public static void save(PortfolioPageTemplate pi) throws PersistenceException
  {
    save(pi, null);
  }


  /**
   * Deletes the PortfolioPageTemplate which has the given id from database.
   *
   * @param id the PortfolioPageTemplate ID.
   * @throws PersistenceException If a database error occurred.
   * @see #deleteById(Id, Connection)
   */

  public static void deleteById(Id id) throws PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * Deletes the PortfolioPageTemplate which has the given id from database.
   *
   * @param id the PortfolioPageTemplate ID.
   * @param con The database connection.
   * @throws PersistenceException If a database error occurred.
   * @see #deleteById(Id)
   */
  public static void deleteById(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioPageTemplateDbMap.MAP);
    // Matching on the "id" property removes at most the one template with that key.
    query.addParameter("id", id);
    query.run(con);
  }


  /**
   * Retrieves the PortfolioPageTemplate based on its id.
   *
   * @param id the id of PortfolioPageTemplate.
   * @param con the database connection.
   * @return the PortfolioPageTemplate object which has the given id in database.
   * @throws PersistenceException If a database error occurred.
   * @see #loadById(Id)
   */
  public static PortfolioPageTemplate loadById(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPageTemplateDbMap.MAP);
    query.addWhere("id", id);
    query.run(con);
    // The cast holds because the query is built on the template map. At most one template matches
    // the id.
    return (PortfolioPageTemplate)query.getResult();
  }

  /**
   * Retrieves the PortfolioPageTemplate based on its id.
   *
   * @param id the id of PortfolioPageTemplate.
   * @return the PortfolioPageTemplate object which has the given id in database.
   * @throws PersistenceException If a database error occurred.
   * @see #loadById(Id, Connection)
   */
  public static PortfolioPageTemplate loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }


  /**
   * Retrieves a list of all PortfolioPageTemplates in database, ordered by title.
   * It returns an empty List if there is no PortfolioPageTemplates in database.
   *
   * @param con the database connection.
   * @return the List of all PortfolioPageTemplates in database.
   * @see #loadAll()
   * @throws PersistenceException If a database error occurred.
   */
  public static List<PortfolioPageTemplate> loadAll(Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPageTemplateDbMap.MAP);
    // There is no WHERE clause, so every template is returned, sorted by the "Title" property, the
    // same key the bean stores its title under.
    query.addOrderBy("Title");
    query.run(con);
    return query.getResults();
  }

  /**
   * Retrieves a list of all PortfolioPageTemplates in database, ordered by title.
   * It returns an empty List if there is no PortfolioPageTemplates in database.
   *
   * @return the List of all PortfolioPageTemplates in database.
   * @see #loadAll(Connection)
   * @throws PersistenceException If a database error occurred.
   */
  public static List<PortfolioPageTemplate> loadAll() throws PersistenceException
  {
    // A null connection is passed, leaving the choice of connection to the query.
    return loadAll(null);
  }


}

package blackboard.cms.portfolio;

import blackboard.cms.portfolio.impl.PortfolioPortalRoleAccessDbMap;
import blackboard.cms.util.CMSDatabaseUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.api.PublicAPI;

import java.sql.Connection;
import java.util.List;

/**
 * Provides the methods to access and manipulate portfolioPortalRoleAccess
 * data.  This class acts essentially as pass-through data access.
 */
@PublicAPI
public class PortfolioPortalRoleAccessManager
{
  /**
   * Save PortfolioPortalRoleAccess object into database:
   * - If PortfolioPortalRoleAccess does not exist, then insert new entry
   * - Else, update entry in database
   *
   * @param pca The PortfolioPortalRoleAccess to persist.
   * @param con The database connection.
   * @see #save(PortfolioPortalRoleAccess)
   * @throws PersistenceException If a database error occurred.
   */
  public static void save(PortfolioPortalRoleAccess pca, Connection con) throws PersistenceException
  {
    // Insert versus update is decided by doPersist. The one-argument overload reaches here with a
    // null connection.
    CMSDatabaseUtil.doPersist(PortfolioPortalRoleAccessDbMap.MAP, pca, con);
  }

  /**
   * Save PortfolioPortalRoleAccess object into database:
   * - If PortfolioPortalRoleAccess does not exist, then insert new entry
   * - Else, update entry in database
   *
   * @param pca The PortfolioPortalRoleAccess which will be set in database.
   * @see #save(PortfolioPortalRoleAccess, Connection)
   * @throws PersistenceException If a database error occurred.
   */
  public static void save(PortfolioPortalRoleAccess pca) throws PersistenceException
  {
    save(pca, null);
  }


  /**
   * Deletes the system role access which has the given id from database.
   *
   * @param id the id of system role access which will be deleted from database.
   * @throws PersistenceException If a database error occurred.
   * @see #deleteById(Id, Connection)
   */
  public static void deleteById(Id id) throws PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * Deletes the system role access which has the given id from system role access
   * table in database.
   *
   * @param id system role access ID.
   * @param con the database connection.
   * @throws PersistenceException If a database error occurred.
   * @see #deleteById(Id)
   */
  public static void deleteById(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioPortalRoleAccessDbMap.MAP);
    // Matching on "id" removes at most the one access row with that key.
    query.addParameter("id", id);
    query.run(con);
  }


  /**
   * Deletes the system role accesses which belongs to the portfolio that has the
   * portfolio ID.  This is invoked when a portfolio object is deleted.
   *
   * @param id the portfolio ID.
   * @throws PersistenceException If a database error occurred.
   * @see #deleteByPortfolioId(Id, Connection)
   */
  public static void deleteByPortfolioId(Id id) throws PersistenceException
  {
    deleteByPortfolioId(id, null);
  }

  /**
   * Deletes the system role accesses which belongs to the portfolio that has the
   * portfolio ID.  This is invoked when a portfolio object is deleted.
   *
   * @param id the portfolio ID.
   * @param con the database connection.
   * @throws PersistenceException If a database error occurred.
   * @see #deleteByPortfolioId(Id)
   */
  public static void deleteByPortfolioId(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioPortalRoleAccessDbMap.MAP);
    // "PortfolioId" is the key the bean stores its portfolio under. Every role access of that
    // portfolio goes in one call.
    query.addParameter("PortfolioId", id);
    query.run(con);
  }


  /**
   * Deletes the system role access which has the given portalRole ID.
   *
   * @param id the system role ID.
   * @throws PersistenceException If a database error occurred.
   * @see #deleteByPortalRoleId(Id, Connection)
   */
  public static void deleteByPortalRoleId(Id id) throws PersistenceException
  {
    deleteByPortalRoleId(id, null);
  }


  /**
   * Deletes the system role access which has the given portalRole ID.
   *
   * @param id the system role ID.
   * @param con the database connection.
   * @throws PersistenceException If a database error occurred.
   * @see #deleteByPortalRoleId(Id)
   */
  public static void deleteByPortalRoleId(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioPortalRoleAccessDbMap.MAP);
    // This removes the role's access rows across every portfolio, not just one.
    query.addParameter("PortalRoleId", id);
    query.run(con);
  }


  /**
   * Retrieves the PortfolioPortalRoleAccess based on its id.
   *
   * @param id the id of PortfolioPortalRoleAccess.
   * @param con the database connection.
   * @return the PortfolioPortalRoleAccess object which has the given id in database.
   * @throws PersistenceException If a database error occurred.
   * @see #loadById(Id)
   */
  public static PortfolioPortalRoleAccess loadById(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPortalRoleAccessDbMap.MAP);
    query.addWhere("id", id);
    query.run(con);
    // The cast holds because the query is built on the role access map. At most one row matches
    // the id.
    return (PortfolioPortalRoleAccess)query.getResult();
  }

  /**
   * Retrieves the PortfolioPortalRoleAccess based on its id.
   *
   * @param id the id of PortfolioPortalRoleAccess.
   * @return the PortfolioPortalRoleAccess object which has the given id in database.
   * @throws PersistenceException If a database error occurred.
   * @see #loadById(Id, Connection)
   */
  public static PortfolioPortalRoleAccess loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }


  /**
   * Returns a list of PortfolioPortalRoleAccess based on portfolio Id.
   *
   * @param id the portfolio Id.
   * @param con the database connection.
   * @return the list of PortfolioPortalRoleAccess based on portfolio Id.
   * @see #loadByPortfolioId(Id)
   * @throws PersistenceException If a database error occurred.
   */
  public static List<PortfolioPortalRoleAccess> loadByPortfolioId(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPortalRoleAccessDbMap.MAP);
    query.addWhere("PortfolioId", id);
    // No order is added, so rows come back in the order the database returns.
    query.run(con);
    return query.getResults();
  }

  /**
   * Retrieves the system role accesses which belongs to the portfolio which
   * has the given id in database.
   *
   * @param id the portfolio ID.
   * @return the system role access objects which belong to the portfolio that
   *         has the ID.
   * @throws PersistenceException If a database error occurred.
   * @see #loadByPortfolioId(Id, Connection)
   */
  public static List<PortfolioPortalRoleAccess> loadByPortfolioId(Id id)
  throws PersistenceException
  {
    return loadByPortfolioId(id, null);
  }


  /**
   * Returns a list of PortfolioPortalRoleAccess based on portalRole ID.
   *
   * @param id the portalRole Id.
   * @param con the database connection
   * @return the list of PortfolioPortalRoleAccess based on portalRole ID.
   * @see #loadByPortalRoleId(Id)
   * @throws PersistenceException If a database error occurred.
   */
  public static List<PortfolioPortalRoleAccess> loadByPortalRoleId(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPortalRoleAccessDbMap.MAP);
    // "PortalRoleId" is the same key the bean stores its role under. Rows come back unordered.
    query.addWhere("PortalRoleId", id);
    query.run(con);
    return query.getResults();
  }

  /**
   * Returns a list of PortfolioPortalRoleAccess based on portalRole ID.
   *
   * @param id the portalRole Id.
   * @return the list of PortfolioPortalRoleAccess based on portalRole ID.
   * @see #loadByPortalRoleId(Id, Connection)
   * @throws PersistenceException If a database error occurred.
   */
  public static List<PortfolioPortalRoleAccess> loadByPortalRoleId(Id id) throws PersistenceException
  {
    return loadByPortalRoleId(id, null);
  }


  /**
   * Loads the system role access for a given portalRole ID and portfolio ID.
   *
   * @param prId the portal role ID.  This cannot be null.
   * @param pId the portfolio ID.  This cannot be null.
   * @param con the database connection.
   * @return The PortfolioPortalRoleAccess object for the specified prId and pId.
   * @see #loadByPortalRoleIdandPortfolioId(Id, Id)
   * @throws PersistenceException If a database error occurred.
   */
  public static PortfolioPortalRoleAccess loadByPortalRoleIdandPortfolioId(Id prId, Id pId, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPortalRoleAccessDbMap.MAP);
    // Both conditions apply together, so only a row pairing this role with this portfolio matches.
    query.addWhere("PortalRoleId", prId);
    query.addWhere("PortfolioId", pId);
    query.run(con);
    // Only one object is read back. If several rows paired the same role and portfolio, getResult
    // decides which is returned.
    return (PortfolioPortalRoleAccess)query.getResult();
  }

  /**
   * Loads the system role access for a given portalRole ID and portfolio ID.
   *
   * @param prId the portal role ID.  This cannot be null.
   * @param pId the portfolio ID.  This cannot be null.
   * @return The PortfolioPortalRoleAccess object for the specified prId and pId.
   * @see #loadByPortalRoleIdandPortfolioId(Id, Id, Connection)
   * @throws PersistenceException If a database error occurred.
   */
  public static PortfolioPortalRoleAccess loadByPortalRoleIdandPortfolioId(Id prId, Id pId) throws PersistenceException
  {
    // A null connection is passed. The other overload's javadoc says neither Id may be null, and
    // nothing here checks that.
    return loadByPortalRoleIdandPortfolioId(prId, pId, null);
  }




}

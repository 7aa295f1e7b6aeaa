package blackboard.cms.portfolio;

import blackboard.cms.portfolio.impl.PortfolioPassDbMap;
import blackboard.cms.util.CMSDatabaseUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.api.PublicAPI;

import java.sql.Connection;
import java.util.List;

/**
 * The Portfolio Pass Manager provides the methods to access and manipulate
 * portfolioPass data.
 * A portfolio pass allows users external to Blackboard to view a portoflio.
 *  The external users needs to enter the password to access the portfolio.
 */
@PublicAPI
public class PortfolioPassManager
{

  /**
   * Save PortfolioPass into database:
   * - If PortfolioPass does not exist, then insert new entry
   * - Else, update entry in database
   *
   * @param pca The PortfolioPass to persist.
   * @param con The database connection.
   * @see #save(PortfolioPass)
   * @throws PersistenceException If a database error occurred.
   */
  public static void save(PortfolioPass pca, Connection con) throws PersistenceException
  {
    // Insert versus update is decided by doPersist. The one-argument overload reaches here with a
    // null connection.
    CMSDatabaseUtil.doPersist(PortfolioPassDbMap.MAP, pca, con);
  }


  /**
   * Save PortfolioPass into database:
   * - If PortfolioPass does not exist, then insert new entry
   * - Else, update entry in database
   *
   * @param pca The PortfolioPass to persist.
   * @see #save(PortfolioPass, Connection)
   * @throws PersistenceException If a database error occurred.
   */
  public static void save(PortfolioPass pca) throws PersistenceException
  {
    save(pca, null);
  }



  /**
   * Deletes the PortfolioPass which has the given id from database.
   *
   * @param id the PortfolioPass ID.
   * @throws PersistenceException If a database error occurred.
   * @see #deleteById(Id, Connection)
   */

  public static void deleteById(Id id) throws PersistenceException
  {
    deleteById(id, null);
  }


  /**
   * Deletes the PortfolioPass which has the given id from database.
   *
   * @param id the PortfolioPass ID.
   * @param con The database connection.
   * @throws PersistenceException If a database error occurred.
   * @see #deleteById(Id)
   */
  public static void deleteById(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioPassDbMap.MAP);
    // Matching on "id" removes at most the single pass with that key.
    query.addParameter("id", id);
    query.run(con);
  }



  /**
   * Deletes the PortfolioPass by portfolio ID.  This is called typically
   * when the portfolio is being deleted.
   *
   * @param id the portfolio Id.
   * @throws PersistenceException If a database error occurred.
   * @see #deleteByPortfolioId(Id, Connection)
   */

  public static void deleteByPortfolioId(Id id) throws PersistenceException
  {
    deleteByPortfolioId(id, null);
  }


  /**
   * Deletes the PortfolioPass by portfolio ID.  This is called typically
   * when the portfolio is being deleted.
   *
   * @param id the portfolio Id.
   * @param con The database connection.
   * @throws PersistenceException If a database error occurred.
   * @see #deleteByPortfolioId(Id)
   */
  public static void deleteByPortfolioId(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioPassDbMap.MAP);
    // "PortfolioId" is the same key the PortfolioPass bean stores its portfolio under. One call
    // removes every pass of that portfolio.
    query.addParameter("PortfolioId", id);
    query.run(con);
  }

  /**
   * Retrieves the PortfolioPass based on its id.
   *
   * @param id the id of PortfolioPass.
   * @param con the database connection.
   * @return the PortfolioPass object which has the given id in database.
   * @throws PersistenceException If a database error occurred.
   * @see #loadById(Id)
   */
  public static PortfolioPass loadById(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPassDbMap.MAP);
    query.addWhere("id", id);
    query.run(con);
    // The cast holds because the query uses the pass map. At most one pass matches the id.
    return (PortfolioPass)query.getResult();
  }

  /**
   * Retrieves the PortfolioPass based on its id.
   *
   * @param id the id of PortfolioPass.
   * @return the PortfolioPass object which has the given id in database.
   * @throws PersistenceException If a database error occurred.
   * @see #loadById(Id, Connection)
   */
  public static PortfolioPass loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }


  /**
   * Returns a list of PortfolioPass based on portfolio Id.
   *
   * @param id the portfolio Id.
   * @param con the database connection.
   * @return the list of PortfolioPass based on portfolio Id.
   * @see #loadByPortfolioId(Id)
   * @throws PersistenceException If a database error occurred.
   */
  public static List<PortfolioPass> loadByPortfolioId(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPassDbMap.MAP);
    query.addWhere("PortfolioId", id);
    // No order is added, so passes come back in whatever order the database returns.
    query.run(con);
    return query.getResults();
  }

  /**
   * Returns a list of PortfolioPass based on portfolio Id.
   *
   * @param id the portfolio Id.
   * @return the list of PortfolioPass based on portfolio id.
   * @see #loadByPortfolioId(Id, Connection)
   * @throws PersistenceException If a database error occurred.
   */
  public static List<PortfolioPass> loadByPortfolioId(Id id) throws PersistenceException
  {
    return loadByPortfolioId(id, null);
  }


}

package blackboard.cms.portfolio;

import blackboard.cms.portfolio.impl.PortfolioCommentDbMap;
import blackboard.cms.util.CMSDatabaseUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.api.PublicAPI;

import java.sql.Connection;
import java.util.List;

/**
 * Manager for saving/retrieving PortfolioComment objects.
 */
@PublicAPI
public class PortfolioCommentManager
{
  /**
   * Saves the given portfolio comment.
   * 
   * @param pc
   *          The PortfolioComment object to save.
   * @param con
   *          The database connection or null.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static void save(PortfolioComment pc, Connection con) throws PersistenceException
  {
    // Every overload without a connection passes null here, so one code path handles both cases.
    // Passing a connection lets a caller group several saves and deletes on it.
    CMSDatabaseUtil.doPersist(PortfolioCommentDbMap.MAP, pc, con);
  }

  /**
   * Saves the given portfolio comment.
   * 
   * @param pc
   *          The PortfolioComment object to save.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static void save(PortfolioComment pc) throws PersistenceException
  {
    save(pc, null);
  }

  /**
   * Deletes the portfolio comment with the given id.
   * 
   * @param id
   *          Id of the portfolio comment to delete.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static void deleteById(Id id) throws PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * Deletes the portfolio comment with the given id.
   * 
   * @param id
   *          Id of the portfolio comment to delete.
   * @param con
   *          The database connection or null.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static void deleteById(Id id, Connection con) throws PersistenceException
  {
    // Removes a single comment by its own id; the portfolio is left untouched.
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioCommentDbMap.MAP);
    query.addParameter("id", id);
    query.run(con);
  }

  /**
   * Deletes the comments for the portfolio with the given portfolioId.
   * 
   * @param portfolioId
   *          Id of the portfolio whose comments are deleted.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static void deleteByPortfolioId(Id portfolioId) throws PersistenceException
  {
    deleteByPortfolioId(portfolioId, null);
  }

  /**
   * Deletes the comments for the portfolio with the given portfolioId.
   * 
   * @param portfolioId
   *          Id of the portfolio whose comments are deleted.
   * @param con
   *          The database connection or null.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static void deleteByPortfolioId(Id portfolioId, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioCommentDbMap.MAP);
    // The parameter name must match the one DeleteProcedureQuery expects for this map. One call
    // removes every comment of the portfolio.
    query.addParameter("PortfolioId", portfolioId);
    query.run(con);
  }

  /**
   * Loads the PortfolioComment object with the given id.
   * 
   * @param id
   *          Id of the portfolio comment to load.
   * @param con
   *          The database connection or null.
   * @return PortfolioComment object with the given id, if found.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static PortfolioComment loadById(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioCommentDbMap.MAP);
    query.addWhere("id", id);
    query.run(con);
    // Returns a single object cast to PortfolioComment. The javadoc promises a result only when a
    // matching row is found.
    return (PortfolioComment) query.getResult();
  }

  /**
   * Loads the PortfolioComment object with the given id.
   * 
   * @param id
   *          Id of the portfolio comment to load.
   * @return PortfolioComment object with the given id, if found.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static PortfolioComment loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Loads all portfolio comments with the given PortfolioId.
   * 
   * @param portfolioId
   *          PortfolioId to find comments for.
   * @param con
   *          The database connection or null.
   * @return list of the loaded comments.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static List<PortfolioComment> loadByPortfolioId(Id portfolioId, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioCommentDbMap.MAP);
    query.addWhere("PortfolioId", portfolioId);
    query.run(con);
    // No ordering is applied here, so comments come back in whatever order the query returns. Sort
    // by DatePosted if order matters.
    return query.getResults();
  }

  /**
   * Loads all portfolio comments with the given PortfolioId.
   * 
   * @param portfolioId
   *          PortfolioId to find comments for.
   * @return list of the loaded comments.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static List<PortfolioComment> loadByPortfolioId(Id portfolioId) throws PersistenceException
  {
    return loadByPortfolioId(portfolioId, null);
  }

}

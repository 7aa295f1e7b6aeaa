package blackboard.cms.portfolio;

import blackboard.cms.portfolio.impl.PortfolioCourseAccessDbMap;
import blackboard.cms.util.CMSDatabaseUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.api.PublicAPI;

import java.sql.Connection;
import java.util.List;

/**
 * Manager for saving/retrieving PortfolioCourseAccess objects.
 */
@PublicAPI
public class PortfolioCourseAccessManager
{
  /**
   * Saves the given portfolio course access object.
   * 
   * @param pca
   *          The PortfolioCourseAccess object to save.
   * @param con
   *          The database connection or null.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static void save(PortfolioCourseAccess pca, Connection con) throws PersistenceException
  {
    // The overloads without a connection delegate here with null. Pass a connection to group this
    // save with other operations on it.
    CMSDatabaseUtil.doPersist(PortfolioCourseAccessDbMap.MAP, pca, con);
  }

  /**
   * Saves the given portfolio course access object.
   * 
   * @param pca
   *          The PortfolioCourseAccess object to save.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static void save(PortfolioCourseAccess pca) throws PersistenceException
  {
    save(pca, null);
  }

  /**
   * Deletes the portfolio course access object with the given id.
   * 
   * @param id
   *          Id of the portfolio course access object to delete.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static void deleteById(Id id) throws PersistenceException
  {
    // Delegates with a null connection, as all short overloads here do.
    deleteById(id, null);
  }

  /**
   * Deletes the portfolio course access object with the given id.
   * 
   * @param id
   *          Id of the portfolio course access object to delete.
   * @param con
   *          The database connection or null.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static void deleteById(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioCourseAccessDbMap.MAP);
    // Removes one access record by its own id, so other courses sharing the same portfolio keep
    // their access.
    query.addParameter("id", id);
    query.run(con);
  }

  /**
   * Deletes the course access objects for the portfolio with the given portfolioId.
   * 
   * @param portfolioId
   *          Id of the portfolio.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static void deleteByPortfolioId(Id portfolioId) throws PersistenceException
  {
    deleteByPortfolioId(portfolioId, null);
  }

  /**
   * Deletes the course access objects for the portfolio with the given portfolioId.
   * 
   * @param portfolioId
   *          Id of the portfolio.
   * @param con
   *          The database connection or null.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static void deleteByPortfolioId(Id portfolioId, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioCourseAccessDbMap.MAP);
    // Revokes access for every course at once. For example, a portfolio shared with three courses
    // loses all three records in one call.
    query.addParameter("PortfolioId", portfolioId);
    query.run(con);
  }

  /**
   * Deletes the portfolio course access objects for the course with the given courseId.
   * 
   * @param courseId
   *          Id of the course.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static void deleteByCourseId(Id courseId) throws PersistenceException
  {
    deleteByCourseId(courseId, null);
  }

  /**
   * Deletes the portfolio course access objects for the course with the given courseId.
   * 
   * @param courseId
   *          Id of the course.
   * @param con
   *          The database connection or null.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static void deleteByCourseId(Id courseId, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioCourseAccessDbMap.MAP);
    // Works across portfolios. Every portfolio shared with this course loses that course record,
    // which suits removing the course itself.
    query.addParameter("CourseId", courseId);
    query.run(con);
  }

  /**
   * Loads the PortfolioCourseAccess object with the given id.
   * 
   * @param id
   *          Id of the portfolio course access to load.
   * @param con
   *          The database connection or null.
   * @return PortfolioCourseAccess object with the given id, if found.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static PortfolioCourseAccess loadById(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioCourseAccessDbMap.MAP);
    query.addWhere("id", id);
    query.run(con);
    // Returns a single record cast to PortfolioCourseAccess. The javadoc promises a result only
    // when one matches.
    return (PortfolioCourseAccess) query.getResult();
  }

  /**
   * Loads the PortfolioCourseAccess object with the given id.
   * 
   * @param id
   *          Id of the portfolio course access to load.
   * @return PortfolioCourseAccess object with the given id, if found.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static PortfolioCourseAccess loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Loads all portfolio course access objects with the given PortfolioId.
   * 
   * @param portfolioId
   *          PortfolioId to find course access objects for.
   * @param con
   *          The database connection or null.
   * @return list of the loaded course access objects.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static List<PortfolioCourseAccess> loadByPortfolioId(Id portfolioId, Connection con)
      throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioCourseAccessDbMap.MAP);
    query.addWhere("PortfolioId", portfolioId);
    query.run(con);
    // No ordering is applied, so records come back in query order.
    return query.getResults();
  }

  /**
   * Loads all portfolio course access objects with the given PortfolioId.
   * 
   * @param portfolioId
   *          PortfolioId to find course access objects for.
   * @return list of the loaded course access objects.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static List<PortfolioCourseAccess> loadByPortfolioId(Id portfolioId) throws PersistenceException
  {
    return loadByPortfolioId(portfolioId, null);
  }

  /**
   * Loads all portfolio course access objects with the given CourseId.
   * 
   * @param courseId
   *          CourseId to find portfolio course access objects for.
   * @param con
   *          The database connection or null.
   * @return list of the loaded course access objects.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static List<PortfolioCourseAccess> loadByCourseId(Id courseId, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioCourseAccessDbMap.MAP);
    query.addWhere("CourseId", courseId);
    query.run(con);
    // Lists every portfolio record shared with the course, in query order, with no filtering by
    // portfolio.
    return query.getResults();
  }

  /**
   * Loads all portfolio course access object with the given CourseId.
   * 
   * @param courseId
   *          CourseId to find portfolio course access objects for.
   * @return list of the loaded course access objects.
   * @throws PersistenceException
   *           If any errors occur.
   */
  public static List<PortfolioCourseAccess> loadByCourseId(Id courseId) throws PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

}

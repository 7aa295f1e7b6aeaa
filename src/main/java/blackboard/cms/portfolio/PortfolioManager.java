package blackboard.cms.portfolio;

import blackboard.cms.portfolio.impl.PortfolioCourseAccessDbMap;
import blackboard.cms.portfolio.impl.PortfolioDbMap;
import blackboard.cms.portfolio.impl.PortfolioUserAccessDbMap;
import blackboard.cms.util.CMSDatabaseUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.portfolio.service.PortfolioManagerFactory;
import blackboard.platform.portfolio.service.PortfolioView;
import blackboard.platform.portfolio.service.PortfolioViewQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * The Portfolio Manager provides the methods to access and manipulate portfolio data.
 * The data of portfolio includes title, description, etc.
 */
@PublicAPI
public class PortfolioManager
{

  /**
   * Save>> Portfolio object into database:
   * - If Portfolio does not exist, then insert new entry
   * - Else, update entry in database
   *
   * @param portfolio The Portfolio which will be set in database.
   * @param con The database connection.
   * @see #save(Portfolio)
   * @throws PersistenceException If a database error occurred.
   */
  public static void save(Portfolio portfolio, Connection con) throws PersistenceException
  {
    // Insert versus update is decided by doPersist against the portfolio map. The one-argument
    // overload reaches this line with a null connection.
    CMSDatabaseUtil.doPersist(PortfolioDbMap.MAP, portfolio, con);
  }


  /**
   * Save>> Portfolio object into database:
   * - If Portfolio does not exist, then insert new entry
   * - Else, update entry in database
   *
   * @param portfolio The Portfolio object which will be set in database.
   * @throws PersistenceException If a database error occurred.
   * @see #save(Portfolio, Connection)
   */
  public static void save(Portfolio portfolio) throws PersistenceException
  {
    save(portfolio, null);
  }


  /**
   * Deletes the Portfolio which has the given id from database.
   *
   * @param  id portfolio ID which will be deleted from database.
   * @throws PersistenceException If a database error occurred.
   * @see #deleteById(Id, Connection)
   */
  public static void deleteById(Id id) throws PersistenceException
  {
    deleteById(id, null);
  }


  /**
   * Deletes the Portfolio which has the given id from the portfolio table in
   * database.
   *
   * @param id the portfolio ID.
   * @param con the database connection.
   * @throws PersistenceException If a database error occurred.
   * @see #deleteById(Id)
   */
  public static void deleteById(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioDbMap.MAP);
    // Only the portfolio row keyed by "id" is named here. Items, passes and role accesses have
    // their own deleteByPortfolioId methods in the other managers.
    query.addParameter("id", id);
    query.run(con);
  }


  /**
   * Retrieves the Portfolio based on its id.
   *
   * @param id the ID of portfolio.
   * @param con the database connection.
   * @return the Portfolio object which has the given id in database.
   * @throws PersistenceException If a database error occurred.
   * @see #loadById(Id)
   */
  public static Portfolio loadById(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioDbMap.MAP);
    query.addWhere("id", id);
    query.run(con);
    // The cast holds because the query uses the portfolio map. Matching on "id" alone means at
    // most one portfolio is expected.
    return (Portfolio)query.getResult();
  }


  /**
   * Retrieves the Portfolio based on its id.
   *
   * @param id the ID of portfolio.
   * @return the Portfolio object which has the given id in database.
   * @throws PersistenceException If a database error occurred.
   * @see #loadById(Id, Connection)
   */
  public static Portfolio loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }


  /**
   * Retrieves a list of Portfolio by Owner id.
   *
   * @param id the owner Id.
   * @param con the database conlection.
   * @return the List of portfolios which belong to the given owner.
   * @throws PersistenceException If a database error occurred.
   * @see #loadByOwnerId(Id)
   */
  public static List<Portfolio> loadByOwnerId(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioDbMap.MAP);
    // No order is added, so the portfolios come back in whatever order the database returns. The
    // accessible-by-user and accessible-by-course queries, by contrast, sort by title.
    query.addWhere("OwnerId", id);
    query.run(con);
    return query.getResults();
  }

  /**
   * Retrieves the portfolio views of the given owner through the portfolio service.
   *
   * @param id the owner Id.
   * @return the List of portfolio views which belong to the given owner.
   * @throws Exception If loading the portfolios failed; the cause is wrapped.
   * @see #loadByOwnerId(Id)
   */
  public static List<PortfolioView> loadByOwnerIdForModule(Id id) throws Exception
  {
  	// This path goes through the portfolio service rather than the DbMap, and returns views
  	// instead of Portfolio objects. Any exception, checked or runtime, is rethrown as a plain
  	// Exception wrapping it, so callers must inspect getCause to learn the original type.
  	try{
    PortfolioViewQuery query = new PortfolioViewQuery(id);
    List<PortfolioView> portfolioList = PortfolioManagerFactory.getInstance().getAllPortfoliosForUser(query);

  	return portfolioList;
  	}catch(Exception e){
  		throw new Exception(e);
  	}
  }

  /**
   * Retrieves a list of Portfolio by Owner id.
   *
   * @param id the owner Id.
   * @return the List of portfolios which belong to the given owner.
   * @throws PersistenceException If a database error occurred.
   * @see #loadByOwnerId(Id, Connection)
   */
  public static List<Portfolio> loadByOwnerId(Id id) throws PersistenceException
  {
    return loadByOwnerId(id, null);
  }


  /**
   * Retrieves a list accessible Portfolios by User id.
   *
   * @param id the user Id.
   * @param con the database connection.
   * @return the List of accessible portfolios by the given user id.
   * @see #loadAccessibleByUserId(Id)
   * @throws PersistenceException If a database error occurred.
   */
  public static List<Portfolio> loadAccessibleByUserId(Id id, Connection con) throws PersistenceException
  {
    // A hand-written join query is used here because SimpleSelectQuery filters only the portfolio
    // table's own properties, while access rows live in the user access table.
    LoadAccessibleByUserIdQuery query = new LoadAccessibleByUserIdQuery(id);
    query.run(con);
    return query.getResults();
  }

  /**
   * Retrieves a list accessible Portfolios by User id.
   *
   * @param id the user Id.
   * @return the List of accessible portfolios by the given user id.
   * @see #loadAccessibleByUserId(Id, Connection)
   * @throws PersistenceException If a database error occurred.
   */
  public static List<Portfolio> loadAccessibleByUserId(Id id) throws PersistenceException
  {
    return loadAccessibleByUserId(id, null);
  }


  /**
   * Retrieves a list accessible Portfolios by Course id.
   *
   * @param id the course Id.
   * @param con the database connection.
   * @return the List of accessible portfolios by the given course id.
   * @see #loadAccessibleByCourseId(Id)
   * @throws PersistenceException If a database error occurred.
   */
  public static List<Portfolio> loadAccessibleByCourseId(Id id, Connection con) throws PersistenceException
  {
    LoadAccessibleByCourseIdQuery query = new LoadAccessibleByCourseIdQuery(id);
    query.run(con);
    return query.getResults();
  }

  /**
   * Retrieves a list accessible Portfolios by Course id.
   *
   * @param id the course Id.
   * @return the List of accessible portfolios by the given course id.
   * @see #loadAccessibleByCourseId(Id, Connection)
   * @throws PersistenceException If a database error occurred.
   */
  public static List<Portfolio> loadAccessibleByCourseId(Id id) throws PersistenceException
  {
    return loadAccessibleByCourseId(id, null);
  }



  /**
   * Private Query Class used to Unmarshall accessible portfolios by User ID
   *
   */
  private static class LoadAccessibleByUserIdQuery extends UnmarshallSelectQuery
  {
    /**
     * The field stays null until the constructor assigns it. A null userId reaches
     * prepareStatement, where calling assertIsSet on it throws NullPointerException.
     */
    Id _userId = null;

    public LoadAccessibleByUserIdQuery(Id userId)
    {
      _userId = userId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias "p" must be the same one used in the select list and FROM clause below.
      // Otherwise the unmarshaller cannot find the portfolio columns.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(PortfolioDbMap.MAP, "p");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      // Only portfolio columns are selected, prefixed with "p", so the joined access table
      // contributes no columns to the unmarshalled object.
      sql.append("SELECT " + PortfolioDbMap.MAP.getSelectColumnListSql("p"));
      sql.append(" FROM " + PortfolioDbMap.MAP.getTableName() + " p,");
      sql.append("      " + PortfolioUserAccessDbMap.MAP.getTableName() + " pau");
      // This is the only placeholder, which is why the Id is bound at index 1 below. The join has
      // no DISTINCT, so each matching access row yields one entry in the result list.
      sql.append(" WHERE pau.users_pk1 = ?");
      sql.append("       AND pau.pflio_pk1 = p.pk1");
      sql.append(" ORDER BY p.title");

      // The Id is checked before the statement is prepared, so an unset Id fails without opening a
      // statement.
      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      // Index 1 matches the single "?" in the WHERE clause. Adding a parameter earlier in the SQL
      // would shift this index.
      Bb5Util.setId(stmt, 1, _userId);
      return stmt;
    }
  }

  /**
   * Private Query Class used to Unmarshall accessible portfolios by course ID
   *
   */
  private static class LoadAccessibleByCourseIdQuery extends UnmarshallSelectQuery
  {
    Id _courseId = null;

    public LoadAccessibleByCourseIdQuery(Id courseId)
    {
      _courseId = courseId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // This uses the same alias as the course SQL below. The query mirrors the user version, with
      // only the access table and key column changed.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(PortfolioDbMap.MAP, "p");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + PortfolioDbMap.MAP.getSelectColumnListSql("p"));
      sql.append(" FROM " + PortfolioDbMap.MAP.getTableName() + " p,");
      sql.append("      " + PortfolioCourseAccessDbMap.MAP.getTableName() + " pac");
      // There is one placeholder, bound at index 1, and no DISTINCT. Each matching course access
      // row yields one portfolio entry.
      sql.append(" WHERE pac.crsmain_pk1 = ?");
      sql.append("       AND pac.pflio_pk1 = p.pk1");
      sql.append(" ORDER BY p.title");

      // An unset course Id fails here, before the statement is prepared.
      _courseId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      Bb5Util.setId(stmt, 1, _courseId);
      return stmt;
    }
  }

}

package blackboard.cms.portfolio;

import blackboard.cms.portfolio.impl.PortfolioItemDbMap;
import blackboard.cms.util.CMSDatabaseUtil;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.api.PublicAPI;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * The Portfolio Item Manager provides the methods to access and manupulate PortfolioItem
 * data, a portfolio item a piece of content, e.g., text, appeared in a portfolio/page.
 */
@PublicAPI
public class PortfolioItemManager
{

  /**
   * Save PortfolioItem into database:
   * - If PortfolioItem does not exist, then insert new entry
   * - Else, update entry in database
   *
   * @param pi The PortfolioItem to persist.
   * @param con The database connection.
   * @see #save(PortfolioItem)
   * @throws PersistenceException If a database error occurred.
   */
  public static void save(PortfolioItem pi, Connection con) throws PersistenceException
  {
    // Whether this inserts or updates is decided inside doPersist, not here. The one-argument save
    // passes a null connection through this same call, so both overloads share one code path.
    CMSDatabaseUtil.doPersist(PortfolioItemDbMap.MAP, pi, con);
  }


  /**
   * Save PortfolioItem into database:
   * - If PortfolioItem does not exist, then insert new entry
   * - Else, update entry in database
   *
   * @param pi The PortfolioItem to persist.
   * @see #save(PortfolioItem, Connection)
   * @throws PersistenceException If a database error occurred.
   */
  public static void save(PortfolioItem pi) throws PersistenceException
  {
    // Every one-argument overload in this class passes a null connection. Choosing a connection is
    // then left to the persistence layer rather than the caller.
    save(pi, null);
  }



  /**
   * Delete PortfolioItem given its ID
   *
   * @param id The PortfolioItem Id.
   * @see #deleteById(Id, Connection)
   * @see #deleteByPortfolioId(Id)
   * @throws PersistenceException If a database error occurred.
   */
  public static void deleteById(Id id) throws PersistenceException
  {
    deleteById(id, null);
  }


  /**
   * Delete PortfolioItem given its ID
   *
   * @param id The PortfolioItem Id.
   * @param con The database connection.
   * @see #deleteById(Id)
   * @see #deleteByPortfolioId(Id, Connection)
   * @throws PersistenceException If a database error occurred.
   */
  public static void deleteById(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioItemDbMap.MAP);
    // Parameter names are DbMap property names, written like the bean attribute keys (for example
    // "PortfolioId"), not raw column names. A name that does not match the map will not select the
    // intended column.
    query.addParameter("id", id);
    query.run(con);
  }


  /**
   * Delete PortfolioItem by portfolio ID.  This is called typically
   * when a portfolio is being deleted.
   *
   * @param id The portfolio Id.
   * @see #deleteByPortfolioId(Id, Connection)
   * @see #deleteById(Id)
   * @throws PersistenceException If a database error occurred.
   */
  public static void deleteByPortfolioId(Id id) throws PersistenceException
  {
    deleteByPortfolioId(id, null);
  }


  /**
   * Delete PortfolioItem by portfolio ID.  This is called typically
   * when a portfolio is being deleted.
   *
   * @param id The portfolio Id.
   * @param con The database connection.
   * @see #deleteByPortfolioId(Id)
   * @see #deleteById(Id, Connection)
   * @throws PersistenceException If a database error occurred.
   */
  public static void deleteByPortfolioId(Id id, Connection con) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioItemDbMap.MAP);
    // A single call removes every item whose portfolio matches, so callers deleting a portfolio
    // need not load and delete items one at a time.
    query.addParameter("PortfolioId", id);
    query.run(con);
  }

  /**
   * Loads a portfolio item given its ID.
   *
   * @param id The portfolio item ID.
   * @param con The database connection.
   * @return The PortfolioItem object with the given ID.
   * @see #loadById(Id)
   * @throws PersistenceException If a database error occurred.
   */
  public static PortfolioItem loadById(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioItemDbMap.MAP);
    query.addWhere("id", id);
    query.run(con);
    // The cast holds because the query is built on the item map. It matches on "id" only, so at
    // most the one item with that key is expected.
    return (PortfolioItem)query.getResult();
  }

  /**
   * Loads a portfolio item given its ID.
   *
   * @param id The portfolio item ID.
   * @return The PortfolioItem object with the given ID.
   * @see #loadById(Id, Connection)
   * @throws PersistenceException If a database error occurred.
   */
  public static PortfolioItem loadById(Id id) throws PersistenceException
  {
    return loadById(id, null);
  }


  /**
   * Get a list of portfolio items based on portfolio ID, ordered by position.
   *
   * @param id The portfolio ID.
   * @param con The database connectiion.
   * @return The list of PortfolioItem objects within the portfolio.
   * @see #loadByPortfolioId(Id)
   * @throws PersistenceException If a database error occurred.
   */
  public static List<PortfolioItem> loadByPortfolioId(Id id, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioItemDbMap.MAP);
    query.addWhere("PortfolioId", id);
    // Results come back ordered by the "Position" property. These are the values the reposition
    // procedure changes, so the list reflects the latest reposition.
    query.addOrderBy("Position");
    query.run(con);
    return query.getResults();
  }

  /**
   * Get a list of portfolio items based on portfolio ID, ordered by position.
   *
   * @param id The portfolio ID.
   * @return The list of PortfolioItem objects within the portfolio.
   * @see #loadByPortfolioId(Id, Connection)
   * @throws PersistenceException If a database error occurred.
   */
  public static List<PortfolioItem> loadByPortfolioId(Id id) throws PersistenceException
  {
    return loadByPortfolioId(id, null);
  }


  /**
   * Reposition the portfolio item by setting it to a new position.
   *
   * @param piId The portfolio item id
   * @param newPos The new position.
   * @see #reposition(Id, int, Connection)
   * @throws PersistenceException If a database error occurred.
   */
  public static void reposition(Id piId, int newPos) throws PersistenceException
  {
    reposition(piId, newPos, null);
  }


  /**
   * Reposition the portfolio item by setting it to a new position.
   *
   * @param piId The portfolio item id
   * @param newPos The new position.
   * @param con The database connectiion.
   * @see #reposition(Id, int)
   * @throws PersistenceException If a database error occurred.
   */
  public static void reposition(Id piId, int newPos, Connection con) throws PersistenceException
  {
    // Moving the item is delegated entirely to the stored procedure. Nothing here shifts other
    // items or checks that newPos is in range.
    RepositionPortfolioItemQuery query = new RepositionPortfolioItemQuery(piId, newPos);
    query.run(con);
  }


  /**
   * Calls the stored procedure that moves a portfolio item to a new position.
   */
  private static class RepositionPortfolioItemQuery extends StoredProcedureQuery
  {
    private final Id _piId;
    private final int _newPosition;

    public RepositionPortfolioItemQuery(Id piId, int newPos)
    {
      // This name must match the stored procedure in the database exactly, or the call fails at
      // run time.
      super("pflio_item_rp");
      // The order of these two registrations must match the procedure's parameter order.
      // marshallParams finds each slot by name through getColumnPosition, so it carries no
      // hard-coded indexes.
      addInputParameter("pflio_item_pk1");
      addInputParameter("new_position");
      _piId = piId;
      _newPosition = newPos;
    }


    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // The Id is bound through Bb5Util, so the procedure receives the database key rather than
      // the Id object.
      Bb5Util.setId(stmt, getColumnPosition("pflio_item_pk1"), _piId);
      // The position is passed unchanged. Any negative or out-of-range value reaches the procedure
      // as given.
      DbUtil.setInteger(stmt, getColumnPosition("new_position"), _newPosition);
    }
  }

}

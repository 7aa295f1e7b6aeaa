package blackboard.cms.portfolio;

import blackboard.cms.portfolio.impl.PortfolioUserAccessDbMap;
import blackboard.cms.util.CMSDatabaseUtil;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.portfolio.BasicPortfolioFolderAssociation;
import blackboard.platform.portfolio.service.BasicPortfolioFolderAssociationDbLoader;
import blackboard.platform.portfolio.service.BasicPortfolioFolderAssociationDbPersister;

import java.sql.Connection;
import java.util.List;

/**
 * Static persistence helpers for PortfolioUserAccess. Each overload without a Connection passes
 * null as the connection to the overload that takes one.
 */
@PublicAPI
public class PortfolioUserAccessManager
{
  /**
   * saves a portfolio user access object.
   * @param pua
   * @param con
   * @throws PersistenceException
   */
  public static void save(PortfolioUserAccess pua, Connection con)
  throws PersistenceException
  {
    // Saves through PortfolioUserAccessDbMap.MAP using con as given, null included.
    CMSDatabaseUtil.doPersist(PortfolioUserAccessDbMap.MAP,pua,con);
  }

  /**
   * saves a portfolio user access object.
   * @param pua
   * @throws PersistenceException
   */
  public static void save(PortfolioUserAccess pua)
  throws PersistenceException
  {
    save(pua,null);
  }

  /**
   * deletes a portfolio user access object by id.
   * @param id
   * @throws PersistenceException
   */
  public static void deleteById(Id id)
  throws PersistenceException
  {
    deleteById(id,null);
  }

  /**
   * deletes a portfolio user access object by id.
   * @param id
   * @param con
   * @throws PersistenceException
   */
  public static void deleteById(Id id, Connection con)
  throws PersistenceException
  {
    // Each delete filters on one map attribute: "id" here, and "PortfolioId" or "UserId" below.
    // The string must match the attribute name in the map.
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioUserAccessDbMap.MAP);
    query.addParameter("id",id);
    query.run(con);
  }

  /**
   * deletes portfolio user access objects for the given portfolio id.
   * @param id
   * @throws PersistenceException
   */
  public static void deleteByPortfolioId(Id id)
  throws PersistenceException
  {
    deleteByPortfolioId(id,null);
  }

  /**
   * deletes portfolio user access objects for the given portfolio id.
   * @param id
   * @param con
   * @throws PersistenceException
   */
  public static void deleteByPortfolioId(Id id, Connection con)
  throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioUserAccessDbMap.MAP);
    // Removes every access row for this portfolio, whichever user it names.
    query.addParameter("PortfolioId",id);
    query.run(con);
  }

  /**
   * deletes portfolio user access objects for the given user id.
   * @param id
   * @throws PersistenceException
   */
  public static void deleteByUserId(Id id)
  throws PersistenceException
  {
    deleteByUserId(id,null);
  }

  /**
   * deletes portfolio user access objects for the given user id.
   * @param id
   * @param con
   * @throws PersistenceException
   */
  public static void deleteByUserId(Id id, Connection con)
  throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PortfolioUserAccessDbMap.MAP);
    // Removes every access row for this user, across all portfolios.
    query.addParameter("UserId",id);
    query.run(con);
  }

  /**
   * deletes portfolio user access objects for the given user id and portfolio id.
   * @param userid
   * @param portfolioid
   * @throws PersistenceException
   */
  public static void deleteByUserIdAndPortfolioId(Id userid, Id portfolioid)
  throws PersistenceException
  {
    deleteByUserIdAndPortfolioId(userid,portfolioid,null);
  }

  /**
   * deletes portfolio user access objects for the given user id and portfolio id.
   * @param userid
   * @param portfolioid
   * @param con
   * @throws PersistenceException
   */
  public static void deleteByUserIdAndPortfolioId(Id userid, Id portfolioid, Connection con)
  throws PersistenceException
  {
    // This is a two-step delete: select the row matching both ids, then delete it by its own id.
    // Only the single object from getResult is deleted. With no match, nothing is deleted and no
    // error is raised.
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioUserAccessDbMap.MAP);
    query.addWhere("UserId",userid);
    query.addWhere("PortfolioId",portfolioid);
    query.run(con);
    // The same con is passed to the delete, so both steps use one connection.
    PortfolioUserAccess pua = (PortfolioUserAccess)query.getResult();
    if(pua != null)
      deleteById(pua.getId(),con);
  }

  /**
   * gets a portfolio user access object by id.
   * @param id
   * @param con
   * @return
   * @throws PersistenceException
   */
  public static PortfolioUserAccess loadById(Id id, Connection con)
  throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioUserAccessDbMap.MAP);
    query.addWhere("id",id);
    query.run(con);
    // Can be null when no row has this id, which is the case the null check in
    // deleteByUserIdAndPortfolioId handles.
    return (PortfolioUserAccess)query.getResult();
  }

  /**
   * gets a portfolio user access object by id.
   * @param id
   * @return
   * @throws PersistenceException
   */
  public static PortfolioUserAccess loadById(Id id)
  throws PersistenceException
  {
    return loadById(id,null);
  }

  /**
   * gets portfolio user access objects for the given portfolio id.
   * @param id
   * @param con
   * @return
   * @throws PersistenceException
   */
  public static List<PortfolioUserAccess> loadByPortfolioId(Id id, Connection con)
  throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioUserAccessDbMap.MAP);
    query.addWhere("PortfolioId",id);
    query.run(con);
    // Holds all rows for the portfolio and may be empty.
    return query.getResults();
  }

  /**
   * gets portfolio user access objects for the given portfolio id.
   * @param id
   * @return
   * @throws PersistenceException
   */
  public static List<PortfolioUserAccess> loadByPortfolioId(Id id)
  throws PersistenceException
  {
    return loadByPortfolioId(id,null);
  }

  /**
   * gets portfolio user access objects for the given user id.
   * @param id
   * @param con
   * @return
   * @throws PersistenceException
   */
  public static List<PortfolioUserAccess> loadByUserId(Id id, Connection con)
  throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioUserAccessDbMap.MAP);
    query.addWhere("UserId",id);
    query.run(con);
    return query.getResults();
  }

  /**
   * gets portfolio user access objects for the given user id.
   * @param id
   * @return
   * @throws PersistenceException
   */
  public static List<PortfolioUserAccess> loadByUserId(Id id)
  throws PersistenceException
  {
    return loadByUserId(id,null);
  }

  /**
   * loads a portfolio folder association.
   * @param associationId
   * @return
   * @throws PersistenceException
   */
  public static BasicPortfolioFolderAssociation loadFolderAssociation(Id associationId)
  throws PersistenceException
  {
    // The folder-association helpers delegate to the platform loader and persister singletons and
    // take no Connection.
    BasicPortfolioFolderAssociationDbLoader bll = (BasicPortfolioFolderAssociationDbLoader)BasicPortfolioFolderAssociationDbLoader.Default.getInstance();
    return bll.loadById(associationId);
  }

  /**
   * remove a portfolio folder association.
   * @param associationId
   * @throws PersistenceException
   */
  public static void removeFolderAssociation(Id associationId)
  throws PersistenceException
  {
    BasicPortfolioFolderAssociationDbPersister bpp = (BasicPortfolioFolderAssociationDbPersister)BasicPortfolioFolderAssociationDbPersister.Default.getInstance();
    bpp.deleteById(associationId);
  }

  /**
   * saves a portfolio folder association.
   * @param association
   * @throws ValidationException
   * @throws PersistenceException
   */
  public static void saveFolderAssociation(BasicPortfolioFolderAssociation association)
  throws ValidationException, PersistenceException
  {
    BasicPortfolioFolderAssociationDbPersister bpp = (BasicPortfolioFolderAssociationDbPersister)BasicPortfolioFolderAssociationDbPersister.Default.getInstance();
    // Validation failures from persist surface as ValidationException.
    bpp.persist(association);
  }
}

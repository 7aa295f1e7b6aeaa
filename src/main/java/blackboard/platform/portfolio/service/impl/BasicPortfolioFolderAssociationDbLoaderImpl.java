/*
 * Implements the association loader by building SimpleSelectQuery objects over the shared
 * BasicPortfolioFolderAssociationDbMap and handing them to the base loader's loadObject or
 * loadList. Each overload without a connection forwards a null Connection, so the base class
 * decides which connection runs the query.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.BasicPortfolioFolderAssociation;
import blackboard.platform.portfolio.BasicPortfolioFolderAssociationDef;
import blackboard.platform.portfolio.service.BasicPortfolioFolderAssociationDbLoader;

import java.sql.Connection;
import java.util.List;

public class BasicPortfolioFolderAssociationDbLoaderImpl extends NewBaseDbLoader<BasicPortfolioFolderAssociation> implements BasicPortfolioFolderAssociationDbLoader
{
  public BasicPortfolioFolderAssociationDbLoaderImpl()
  {

  }

  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.service.BasicPortfolioFolderAssociationDbLoader#loadById(blackboard.persist.Id)
   */
  @Override
  public BasicPortfolioFolderAssociation loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // A null connection hands the choice of connection to the base loader's loadObject.
    return loadById(id, null);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.service.BasicPortfolioFolderAssociationDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public BasicPortfolioFolderAssociation loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(BasicPortfolioFolderAssociationDbMap.MAP);
    // The map ties ID to column pk1, so the query filters on that column.
    query.addWhere(BasicPortfolioFolderAssociationDef.ID, id);
    return (BasicPortfolioFolderAssociation) loadObject(query, connection);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.service.BasicPortfolioFolderAssociationDbLoader#loadByPortfolioFolderId(blackboard.persist.Id)
   */
  @Override
  public List<BasicPortfolioFolderAssociation> loadByPortfolioFolderId(Id portfolioFolderId) throws KeyNotFoundException, PersistenceException
  {
    // Forwards with a null connection, the same as the other single-argument overloads.
    return loadByPortfolioFolderId(portfolioFolderId, null);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.service.BasicPortfolioFolderAssociationDbLoader#loadByPortfolioFolderId(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public List<BasicPortfolioFolderAssociation> loadByPortfolioFolderId(Id portfolioFolderId, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(BasicPortfolioFolderAssociationDbMap.MAP);
    // PORTFOLIO_FOLDER_ID maps to column prtfl_folder_pk1, so this returns every association row
    // for that folder.
    query.addWhere(BasicPortfolioFolderAssociationDef.PORTFOLIO_FOLDER_ID, portfolioFolderId);
    return loadList(query, connection);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.service.BasicPortfolioFolderAssociationDbLoader#loadAll()
   */
  @Override
  public List<BasicPortfolioFolderAssociation> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.service.BasicPortfolioFolderAssociationDbLoader#loadAll(java.sql.Connection)
   */
  @Override
  public List<BasicPortfolioFolderAssociation> loadAll(Connection connection) throws KeyNotFoundException, PersistenceException
  {
    // With no where clause, the query selects every row of pflio_folder_association.
    SimpleSelectQuery query = new SimpleSelectQuery(BasicPortfolioFolderAssociationDbMap.MAP);
    return loadList(query, connection);
  }

}

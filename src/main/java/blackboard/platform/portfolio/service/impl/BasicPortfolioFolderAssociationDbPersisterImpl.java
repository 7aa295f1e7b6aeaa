/*
 * Implements the association persister on top of NewBaseDbPersister, using the shared
 * BasicPortfolioFolderAssociationDbMap both to write objects and to build deletes. The
 * single-argument methods forward a null Connection, so the base class chooses the connection.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.portfolio.BasicPortfolioFolderAssociation;
import blackboard.platform.portfolio.BasicPortfolioFolderAssociationDef;
import blackboard.platform.portfolio.service.BasicPortfolioFolderAssociationDbPersister;

import java.sql.Connection;

/**
 * Implementation of BasicPortfolioFolderAssociationDbPersister
 */
public class BasicPortfolioFolderAssociationDbPersisterImpl extends NewBaseDbPersister<BasicPortfolioFolderAssociation> implements BasicPortfolioFolderAssociationDbPersister
{
  public BasicPortfolioFolderAssociationDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void persist(BasicPortfolioFolderAssociation portfolioAssociation) throws ValidationException, PersistenceException
  {
    persist(portfolioAssociation, null);
  }

  @Override
  public void persist(BasicPortfolioFolderAssociation portfolioAssociation, Connection connection) throws ValidationException, PersistenceException
  {
    // Saving is driven entirely by MAP; this class adds no validation of its own.
    doPersist(BasicPortfolioFolderAssociationDbMap.MAP, portfolioAssociation, connection);

  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    // The delete is keyed on the ID property, which the map ties to column pk1.
    DeleteByIdQuery query = new DeleteByIdQuery(BasicPortfolioFolderAssociationDbMap.MAP, BasicPortfolioFolderAssociationDef.ID, id);
    // With a null connection, runQuery leaves the choice of connection to the base persister.
    runQuery(query, connection);
  }
}

/*
 * Write contract for portfolio–folder association records: save one object or remove one by id,
 * each with an overload that runs on a caller-supplied Connection.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.portfolio.BasicPortfolioFolderAssociation;

import java.sql.Connection;

public interface BasicPortfolioFolderAssociationDbPersister extends Persister
{
  public static final String TYPE = "BasicPortfolioFolderAssociationDbPersister";
  /**
   * Default builds, from this interface and TYPE, the factory through which callers get the
   * persister implementation.
   */
  public static final DbPersisterFactory<BasicPortfolioFolderAssociationDbPersister> Default = DbPersisterFactory.newInstance(BasicPortfolioFolderAssociationDbPersister.class,
                                                                                                                                      TYPE);

  public void persist(BasicPortfolioFolderAssociation portfolioAssociation) throws ValidationException, PersistenceException;

  public void persist(BasicPortfolioFolderAssociation portfolioAssociation, Connection connection) throws ValidationException, PersistenceException;

  /**
   * Deletes by the association's own id, not by portfolio or folder id.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;
}

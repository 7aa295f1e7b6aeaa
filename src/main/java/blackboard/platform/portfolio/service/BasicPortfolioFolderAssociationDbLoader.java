/*
 * Read contract for portfolio–folder association records: fetch one by id, all records linked to a
 * folder, or every record. Each query comes in two forms, one of which takes a caller's JDBC
 * Connection so it can run on that connection.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.BasicPortfolioFolderAssociation;

import java.sql.Connection;
import java.util.List;

public interface BasicPortfolioFolderAssociationDbLoader extends Loader
{
  public static final String TYPE = "BasicPortfolioFolderAssociationDbLoader";
  /**
   * Callers obtain the implementation through this factory, built from the interface and TYPE.
   */
  public static final DbLoaderFactory<BasicPortfolioFolderAssociationDbLoader> Default = DbLoaderFactory.newInstance(BasicPortfolioFolderAssociationDbLoader.class, TYPE);

  public BasicPortfolioFolderAssociation loadById(Id id) throws KeyNotFoundException, PersistenceException;

  public BasicPortfolioFolderAssociation loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a list since several rows may share one folder id.
   */
  public List<BasicPortfolioFolderAssociation> loadByPortfolioFolderId(Id portfolioFolderId) throws KeyNotFoundException, PersistenceException;

  public List<BasicPortfolioFolderAssociation> loadByPortfolioFolderId(Id portfolioFolderId, Connection connection) throws KeyNotFoundException, PersistenceException;

  public List<BasicPortfolioFolderAssociation> loadAll() throws KeyNotFoundException, PersistenceException;

  public List<BasicPortfolioFolderAssociation> loadAll(Connection connection) throws KeyNotFoundException, PersistenceException;

}

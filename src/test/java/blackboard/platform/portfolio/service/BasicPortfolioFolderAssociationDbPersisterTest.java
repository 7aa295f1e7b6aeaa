/*
 * Files two portfolios under one platform folder id through PortfolioUserAccessManager, then reads
 * them back by association id and by folder. It then removes one association and expects loading
 * it again to throw KeyNotFoundException.
 */
package blackboard.platform.portfolio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHostData;
import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioTestData;
import blackboard.cms.portfolio.PortfolioUserAccessManager;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.portfolio.BasicPortfolioFolderAssociation;
import blackboard.platform.portfolio.PortfolioFolder;

import java.util.List;

import org.junit.Test;

public class BasicPortfolioFolderAssociationDbPersisterTest
{
  @Test
  public void filesPortfoliosInPlatformFoldersAndTakesThemOut() throws Exception
  {
    User owner = TestHostData.user("pffolder", "USER");
    Portfolio a = PortfolioTestData.portfolio(owner, "A", true, false);
    Portfolio b = PortfolioTestData.portfolio(owner, "B", true, false);
    // The folder id is derived from the owner's pk1 plus 7000000, so each new owner gives a folder
    // id no earlier run used. The test files portfolios under it without creating a folder record.
    Id folder = Id.generateId(PortfolioFolder.DATA_TYPE, PortfolioTestData.pk1(owner.getId()) + 7000000);
    BasicPortfolioFolderAssociation inA = association(a, folder);
    association(b, folder);

    BasicPortfolioFolderAssociation loaded = PortfolioUserAccessManager.loadFolderAssociation(inA.getId());
    assertEquals(a.getId(), loaded.getPortfolioId());
    assertEquals(folder, loaded.getPortfolioFolderId());
    assertNotNull(loaded.getCreatedDate());
    BasicPortfolioFolderAssociationDbLoader loader = BasicPortfolioFolderAssociationDbLoader.Default.getInstance();
    // Exactly two associations are expected because the folder id is new to this run.
    assertEquals(2, loader.loadByPortfolioFolderId(folder).size());
    // loadAll also sees associations left by other tests, so only a lower bound is checked.
    assertTrue(loader.loadAll().size() >= 2);

    PortfolioUserAccessManager.removeFolderAssociation(inA.getId());
    List<BasicPortfolioFolderAssociation> left = loader.loadByPortfolioFolderId(folder);
    assertEquals(1, left.size());
    assertEquals(b.getId(), left.get(0).getPortfolioId());
    // Loading the removed association must throw; reaching the AssertionError means it was still
    // found.
    try
    {
      PortfolioUserAccessManager.loadFolderAssociation(inA.getId());
      throw new AssertionError("removed association loaded");
    }
    catch (KeyNotFoundException e)
    {
      // removed
    }
  }

  private static BasicPortfolioFolderAssociation association(Portfolio p, Id folder) throws Exception
  {
    BasicPortfolioFolderAssociation association = new BasicPortfolioFolderAssociation();
    association.setPortfolioId(p.getId());
    association.setPortfolioFolderId(folder);
    // saveFolderAssociation sets the id on the given object, which the test then uses to load and
    // remove it.
    PortfolioUserAccessManager.saveFolderAssociation(association);
    return association;
  }
}

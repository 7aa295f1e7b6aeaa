/*
 * Tests PortfolioUserAccessManager on two portfolios, each shared with ann and bob, checking loads
 * by id, portfolio and user and each way of deleting grants.
 */
package blackboard.cms.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.cms.TestHostData;
import blackboard.data.user.User;

import org.junit.Test;

public class PortfolioUserAccessManagerTest
{
  @Test
  public void grantsListsAndWithdrawsTheAccessOfUsers() throws Exception
  {
    User owner = TestHostData.user("pfua", "USER");
    User ann = TestHostData.user("pfua", "USER");
    User bob = TestHostData.user("pfua", "USER");
    Portfolio p = PortfolioTestData.portfolio(owner, "One", true, false);
    Portfolio q = PortfolioTestData.portfolio(owner, "Two", true, false);
    PortfolioUserAccess annP = grant(p, ann);
    grant(p, bob);
    grant(q, ann);
    grant(q, bob);

    assertEquals(ann.getId(), PortfolioUserAccessManager.loadById(annP.getId()).getUserId());
    assertEquals(2, PortfolioUserAccessManager.loadByPortfolioId(p.getId()).size());
    // ann holds one grant on p and one on q.
    assertEquals(2, PortfolioUserAccessManager.loadByUserId(ann.getId()).size());

    PortfolioUserAccessManager.deleteByUserIdAndPortfolioId(ann.getId(), p.getId());
    // Deleting by user and portfolio removes the row that loadById found before.
    assertNull(PortfolioUserAccessManager.loadById(annP.getId()));
    assertEquals(1, PortfolioUserAccessManager.loadByUserId(ann.getId()).size());
    // Repeating the same delete when no row matches must not throw, or the test fails here.
    PortfolioUserAccessManager.deleteByUserIdAndPortfolioId(ann.getId(), p.getId());
    PortfolioUserAccessManager.deleteByUserId(bob.getId());
    // deleteByUserId takes bob's grants off both portfolios, leaving p with none and q with ann
    // only.
    assertEquals(0, PortfolioUserAccessManager.loadByPortfolioId(p.getId()).size());
    assertEquals(1, PortfolioUserAccessManager.loadByPortfolioId(q.getId()).size());
    PortfolioUserAccessManager.deleteByPortfolioId(q.getId());
    // Deleting by portfolio removed ann's last grant.
    assertEquals(0, PortfolioUserAccessManager.loadByUserId(ann.getId()).size());
  }

  /**
   * Saves a grant of the portfolio to the user and returns it with its id.
   */
  private static PortfolioUserAccess grant(Portfolio p, User user) throws Exception
  {
    PortfolioUserAccess pua = new PortfolioUserAccess();
    pua.setPortfolioId(p.getId());
    pua.setUserId(user.getId());
    PortfolioUserAccessManager.save(pua);
    return pua;
  }
}

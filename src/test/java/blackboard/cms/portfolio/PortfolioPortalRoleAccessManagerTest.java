/*
 * Tests PortfolioPortalRoleAccessManager on a small grid of grants: portfolio p is open to roles
 * r1 and r2 and q only to r1, and the loads and deletes by id, role and portfolio are checked
 * against that grid.
 */
package blackboard.cms.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.cms.TestHostData;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;

import org.junit.Test;

public class PortfolioPortalRoleAccessManagerTest
{
  @Test
  public void grantsListsAndWithdrawsTheAccessOfInstitutionRoles() throws Exception
  {
    User owner = TestHostData.user("pfra", "USER");
    // Two distinct roles from the same prefix; PortfolioTestData.role makes each name unique and
    // gives the role to the owner.
    PortalRole r1 = PortfolioTestData.role("pfra", owner);
    PortalRole r2 = PortfolioTestData.role("pfra", owner);
    Portfolio p = PortfolioTestData.portfolio(owner, "One", true, false);
    Portfolio q = PortfolioTestData.portfolio(owner, "Two", true, false);
    PortfolioPortalRoleAccess pr1 = grant(p, r1);
    grant(p, r2);
    grant(q, r1);

    assertEquals(r1.getId(), PortfolioPortalRoleAccessManager.loadById(pr1.getId()).getPortalRoleId());
    assertEquals(pr1.getId(),
                 PortfolioPortalRoleAccessManager.loadByPortalRoleIdandPortfolioId(r1.getId(), p.getId()).getId());
    // p has r1 and r2, and r1 is held on both p and q, so both counts are 2.
    assertEquals(2, PortfolioPortalRoleAccessManager.loadByPortfolioId(p.getId()).size());
    assertEquals(2, PortfolioPortalRoleAccessManager.loadByPortalRoleId(r1.getId()).size());

    PortfolioPortalRoleAccessManager.deleteById(pr1.getId());
    // Once the pair has been deleted, the pair lookup returns null.
    assertNull(PortfolioPortalRoleAccessManager.loadByPortalRoleIdandPortfolioId(r1.getId(), p.getId()));
    PortfolioPortalRoleAccessManager.deleteByPortalRoleId(r1.getId());
    // Deleting by role removes r1's remaining grant on q, so q has none left.
    assertEquals(0, PortfolioPortalRoleAccessManager.loadByPortfolioId(q.getId()).size());
    PortfolioPortalRoleAccessManager.deleteByPortfolioId(p.getId());
    // Deleting by portfolio removes p's r2 grant, which was the last row for r2.
    assertEquals(0, PortfolioPortalRoleAccessManager.loadByPortalRoleId(r2.getId()).size());
  }

  /**
   * Saves one grant of the role on the portfolio and returns it with its id.
   */
  private static PortfolioPortalRoleAccess grant(Portfolio p, PortalRole role) throws Exception
  {
    PortfolioPortalRoleAccess ppra = new PortfolioPortalRoleAccess();
    ppra.setPortfolioId(p.getId());
    ppra.setPortalRoleId(role.getId());
    PortfolioPortalRoleAccessManager.save(ppra);
    return ppra;
  }
}

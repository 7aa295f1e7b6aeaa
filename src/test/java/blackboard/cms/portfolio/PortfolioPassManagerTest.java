/*
 * Tests PortfolioPassManager: passes for one portfolio are created by the pass helper, one is
 * given a password and an expiry, reloaded and marked as sent, and then the passes are listed by
 * portfolio and removed, first one by id and then all by portfolio.
 */
package blackboard.cms.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.cms.TestHostData;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class PortfolioPassManagerTest
{
  @Test
  public void savesLoadsChangesListsAndDeletesPasses() throws Exception
  {
    Portfolio p = PortfolioTestData.portfolio(TestHostData.user("pfpass", "USER"), "Shared by mail", true, false);
    Calendar expires = new GregorianCalendar(2030, Calendar.JANUARY, 31);
    PortfolioPass pass = pass(p, "For the committee", "a@example.com,b@example.com");
    // The helper already saved this pass, so the save below updates it with the password flag,
    // password and expiry.
    pass.setPasswordInd(true);
    pass.setPassword("secret");
    pass.setExpireDate(expires);
    PortfolioPassManager.save(pass);
    PortfolioPass other = pass(p, "For the parents", "c@example.com");

    PortfolioPass loaded = PortfolioPassManager.loadById(pass.getId());
    assertEquals("For the committee|a@example.com,b@example.com|true|secret", loaded.getTitle() + "|"
        + loaded.getEmailAddresses() + "|" + loaded.getPasswordInd() + "|" + loaded.getPassword());
    // Dates are compared as millisecond values because the loaded Calendar is a different object
    // from the one saved.
    assertEquals(expires.getTimeInMillis(), loaded.getExpireDate().getTimeInMillis());
    // A pass has no sent date until one is set.
    assertNull(loaded.getSentDate());
    Calendar sent = Calendar.getInstance();
    loaded.setSentDate(sent);
    PortfolioPassManager.save(loaded);
    assertEquals(sent.getTimeInMillis(), PortfolioPassManager.loadById(pass.getId()).getSentDate().getTimeInMillis());
    // Both passes of the portfolio are listed: the updated one and other.
    assertEquals(2, PortfolioPassManager.loadByPortfolioId(p.getId()).size());

    PortfolioPassManager.deleteById(other.getId());
    assertNull(PortfolioPassManager.loadById(other.getId()));
    // After other is deleted by id, only the first pass is left; deleteByPortfolioId removes it,
    // and the load then returns an empty list, not null.
    PortfolioPassManager.deleteByPortfolioId(p.getId());
    assertEquals(0, PortfolioPassManager.loadByPortfolioId(p.getId()).size());
  }

  /**
   * Saves a pass for the portfolio with a title and a comma-separated address list, and returns
   * it.
   */
  private static PortfolioPass pass(Portfolio p, String title, String addresses) throws Exception
  {
    PortfolioPass pass = new PortfolioPass();
    pass.setPortfolioId(p.getId());
    pass.setTitle(title);
    pass.setEmailAddresses(addresses);
    PortfolioPassManager.save(pass);
    return pass;
  }
}

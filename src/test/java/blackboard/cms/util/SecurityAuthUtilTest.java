/*
 * Tests the portfolio checks in SecurityAuthUtil for four users: the owner, an administrator,
 * another ordinary user and the guest. uses summarises the rights on one portfolio, and tool
 * summarises access to the portfolio tool. Each helper enters the user for its own check and
 * leaves afterwards. The tool checks depend on configuration properties that are changed in the
 * shared properties object and restored in a finally block, so later tests see the defaults again.
 */
package blackboard.cms.util;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHostData;
import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioTestData;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.util.Properties;

import org.junit.Test;

public class SecurityAuthUtilTest
{
  @Test
  public void letsOwnersAndAdministratorsManageAPortfolioAndTheAllowedRolesUseTheTool() throws Exception
  {
    User owner = TestHostData.user("pfsec", "NONE");
    User admin = TestHostData.user("pfsec", "SYSTEM_ADMIN");
    User other = TestHostData.user("pfsec", "NONE");
    User guest = UserDbLoader.Default.getInstance().loadGuestUser();
    PortalRole allowed = PortfolioTestData.role("pfsec", owner);
    Portfolio p = PortfolioTestData.portfolio(owner, "Checked", true, false);
    // Comment sharing is turned on before the checks; with it on, the owner and the admin may
    // comment, and the other user and the guest may not.
    p.setCommentsSharedInd(true);

    // Pairs appear in the order owner, admin, other, guest, each as "manage,comment" with "-" for
    // a refusal.
    assertEquals("manage,comment|manage,comment|-,-|-,-",
                 uses(p, owner) + "|" + uses(p, admin) + "|" + uses(p, other) + "|" + uses(p, guest));

    Properties settings = ConfigurationServiceFactory.getInstance().getBbProperties();
    // With the by-role restriction on and only the role made for the owner allowed, the other user
    // is refused the tool while the admin still gets it.
    settings.setProperty("bbconfig.cs.roletool.portfolio.byrole", "true");
    settings.setProperty("bbconfig.cs.roletool.portfolio.roles", allowed.getRoleID());
    try
    {
      assertEquals("true,true,false", tool(owner) + "," + tool(admin) + "," + tool(other));
      // With the tool switched off, even the owner and the admin are refused.
      settings.setProperty("bbconfig.cs.tool.portfolio.available", "false");
      assertEquals("false,false", tool(owner) + "," + tool(admin));
    }
    finally
    {
      // Puts back the values the rest of the suite expects, even when an assertion above fails.
      settings.setProperty("bbconfig.cs.roletool.portfolio.byrole", "false");
      settings.setProperty("bbconfig.cs.roletool.portfolio.roles", "");
      settings.setProperty("bbconfig.cs.tool.portfolio.available", "true");
    }
  }

  /** What the user may do with the portfolio: manage it, read its comments ("-" where refused). */
  private static String uses(Portfolio p, User user)
  {
    TestHostData.enter(user, null);
    try
    {
      // The manage check and the comment check are caught separately, so a refusal on one never
      // skips the other.
      String manage;
      try
      {
        SecurityAuthUtil.assertCanManagePortfolio(p);
        manage = "manage";
      }
      catch (SecurityAuthUtil.SecurityAuthException e)
      {
        manage = "-";
      }
      try
      {
        SecurityAuthUtil.assertCanCommentOnPortfolio(p);
        return manage + ",comment";
      }
      catch (SecurityAuthUtil.SecurityAuthException e)
      {
        return manage + ",-";
      }
    }
    finally
    {
      TestHostData.leave();
    }
  }

  /** Whether the user may use the portfolio tool. */
  private static boolean tool(User user)
  {
    TestHostData.enter(user, null);
    try
    {
      SecurityAuthUtil.assertCanManagePortfolios();
      return true;
    }
    catch (SecurityAuthUtil.SecurityAuthException e)
    {
      return false;
    }
    finally
    {
      TestHostData.leave();
    }
  }
}

/*
 * Checks who PortfolioAuthUtil lets into a portfolio. One portfolio is shared with a named user, a
 * course and a portal role, and each user's access is compared as a comma list; a second portfolio
 * built with other flags is checked for other users. A further test checks portfolio passes looked
 * up by their external id.
 */
package blackboard.cms.bridelin.impl;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHostData;
import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioCourseAccess;
import blackboard.cms.portfolio.PortfolioCourseAccessManager;
import blackboard.cms.portfolio.PortfolioPass;
import blackboard.cms.portfolio.PortfolioPassManager;
import blackboard.cms.portfolio.PortfolioPortalRoleAccess;
import blackboard.cms.portfolio.PortfolioPortalRoleAccessManager;
import blackboard.cms.portfolio.PortfolioTestData;
import blackboard.cms.portfolio.PortfolioUserAccess;
import blackboard.cms.portfolio.PortfolioUserAccessManager;
import blackboard.data.course.Course;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.user.UserDbLoader;

import org.junit.Test;

public class PortfolioAuthUtilTest
{
  @Test
  public void letsInTheOwnerAdministratorsAndTheUsersCoursesAndRolesItIsSharedWith() throws Exception
  {
    User owner = TestHostData.user("pfauth", "USER");
    User admin = TestHostData.user("pfauth", "SYSTEM_ADMIN");
    User named = TestHostData.user("pfauth", "USER");
    User student = TestHostData.user("pfauth", "USER");
    User roleHolder = TestHostData.user("pfauth", "USER");
    User stranger = TestHostData.user("pfauth", "USER");
    // The guest account is loaded, not created, and is refused in both portfolios.
    User guest = UserDbLoader.Default.getInstance().loadGuestUser();
    Course course = TestHostData.course("pfauth");
    TestHostData.enrol(course, student, "STUDENT");
    // The returned role is the one shared below; the stranger is given a role too, but stays out.
    PortalRole role = PortfolioTestData.role("pfauth", roleHolder);
    PortfolioTestData.role("pfauth", stranger);

    Portfolio p = PortfolioTestData.portfolio(owner, "Shared", true, false);
    PortfolioUserAccess pua = new PortfolioUserAccess();
    pua.setPortfolioId(p.getId());
    pua.setUserId(named.getId());
    PortfolioUserAccessManager.save(pua);
    PortfolioCourseAccess pca = new PortfolioCourseAccess();
    pca.setPortfolioId(p.getId());
    pca.setCourseId(course.getId());
    PortfolioCourseAccessManager.save(pca);
    PortfolioPortalRoleAccess ppra = new PortfolioPortalRoleAccess();
    ppra.setPortfolioId(p.getId());
    ppra.setPortalRoleId(role.getId());
    PortfolioPortalRoleAccessManager.save(ppra);

    // In order: owner, administrator, named user, course student and role holder are let in; the
    // stranger and the guest are refused.
    assertEquals("true,true,true,true,true,false,false",
                 members(p, owner, admin, named, student, roleHolder, stranger, guest));

    Portfolio open = PortfolioTestData.portfolio(owner, "Open to all accounts", true, true);
    // This portfolio, made with its last flag true, admits the stranger and the student without
    // any share rows, but still not the guest.
    assertEquals("true,true,false", members(open, stranger, student, guest));
  }

  @Test
  public void knowsTheVisitorsOfAPortfolioPassByItsId() throws Exception
  {
    Portfolio p = PortfolioTestData.portfolio(TestHostData.user("pfauth", "USER"), "Passed", true, false);
    PortfolioPass pass = new PortfolioPass();
    pass.setPortfolioId(p.getId());
    pass.setEmailAddresses("visitor@example.com");
    PortfolioPassManager.save(pass);
    String tid = pass.getId().toExternalString();

    assertEquals(true, PortfolioAuthUtil.isPortfolioPassUser(tid));
    PortfolioPassManager.deleteById(pass.getId());
    assertEquals(false, PortfolioAuthUtil.isPortfolioPassUser(tid));
    // A string that is no id gives false rather than an error.
    assertEquals(false, PortfolioAuthUtil.isPortfolioPassUser("not-an-id"));
  }

  /**
   * Joins each user's access result with commas, e.g. three users give "true,true,false".
   */
  private static String members(Portfolio p, User... users) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    for (User user : users)
    {
      sb.append(sb.length() > 0 ? "," : "").append(PortfolioAuthUtil.userIsMemberOfPortfolio(user.getId(), p.getId()));
    }
    return sb.toString();
  }
}

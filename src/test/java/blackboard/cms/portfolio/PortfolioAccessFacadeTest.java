/*
 * Checks the display names the access facade gives for the three kinds of portfolio access:
 * granted to a user, to a course and to a portal role. With live ids the names come from the user,
 * the course title and the role. After each id is pointed at a key with no row, each facade falls
 * back to a localized deleted term. The facade built without an access record names all system
 * accounts. A context is entered for the lookups and released in finally.
 */
package blackboard.cms.portfolio;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.context.ContextManager;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import org.junit.Test;

public class PortfolioAccessFacadeTest
{
  @Test
  public void namesWhoIsGivenAccessAndWhatHasBeenDeletedSince() throws Exception
  {
    User owner = TestHostData.user("pffacade", "USER");
    User reader = TestHostData.user("pffacade", "USER");
    Course course = TestHostData.course("pffacade");
    PortalRole role = PortfolioTestData.role("pffacade", reader);
    Portfolio p = PortfolioTestData.portfolio(owner, "Shown", true, false);
    PortfolioUserAccess pua = new PortfolioUserAccess();
    pua.setPortfolioId(p.getId());
    pua.setUserId(reader.getId());
    PortfolioCourseAccess pca = new PortfolioCourseAccess();
    pca.setPortfolioId(p.getId());
    pca.setCourseId(course.getId());
    PortfolioPortalRoleAccess ppra = new PortfolioPortalRoleAccess();
    ppra.setPortfolioId(p.getId());
    ppra.setPortalRoleId(role.getId());
    BundleManager bm = BundleManagerFactory.getInstance();
    BbLocale locale = new BbLocale();
    ContextManager cm = TestHost.enterContext();
    try
    {
      // The three names are joined with | so one assertion covers all three and shows which one
      // differs.
      assertEquals("Ann " + reader.getFamilyName() + "|" + course.getTitle() + "|Role " + role.getRoleID(),
                   new PortfolioAccessFacade(pua, bm, locale).getDisplayName() + "|"
                   + new PortfolioAccessFacade(pca, bm, locale).getDisplayName() + "|"
                   + new PortfolioAccessFacade(ppra, bm, locale).getDisplayName());

      // Each id keeps its data type, but its key is shifted by 1000000; for example 57 becomes
      // 1000057. The test relies on no row having that key.
      pua.setUserId(Id.generateId(User.DATA_TYPE, PortfolioTestData.pk1(reader.getId()) + 1000000));
      pca.setCourseId(Id.generateId(Course.DATA_TYPE, PortfolioTestData.pk1(course.getId()) + 1000000));
      ppra.setPortalRoleId(Id.generateId(PortalRole.DATA_TYPE, PortfolioTestData.pk1(role.getId()) + 1000000));
      // The expected texts are read from the same bundle the facade is given, so the test does not
      // depend on the wording of the locale.
      String[] expected = { bm.getBundle("cs_permissions").getString("permissions.terms.deleteduser"),
                            bm.getBundle("cs_permissions").getString("permissions.terms.deletedcourse"),
                            bm.getBundle("cs_permissions").getString("permissions.terms.deletedrole"),
                            bm.getBundle("cs_permissions").getString("permissions.userlist.allsystemaccounts") };
      assertEquals(String.join("|", expected),
                   new PortfolioAccessFacade(pua, bm, locale).getDisplayName() + "|"
                   + new PortfolioAccessFacade(pca, bm, locale).getDisplayName() + "|"
                   + new PortfolioAccessFacade(ppra, bm, locale).getDisplayName() + "|"
                   + new PortfolioAccessFacade(bm, locale).getDisplayName());
      // Guards the comparison above. If both sides were bare keys, equality would still hold, so
      // each expected text must not start like a key.
      for (String name : expected)
      {
        assertEquals(false, name.startsWith("permissions."));
      }
    }
    finally
    {
      cm.releaseContext();
    }
  }
}

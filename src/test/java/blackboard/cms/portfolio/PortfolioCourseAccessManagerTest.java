/*
 * Grants courses access to two portfolios, three grants in all. It checks loading by id, by
 * portfolio and by course, then the three ways of deleting.
 */
package blackboard.cms.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.data.user.User;

import org.junit.Test;

public class PortfolioCourseAccessManagerTest
{
  @Test
  public void grantsListsAndWithdrawsTheAccessOfCourses() throws Exception
  {
    User owner = TestHostData.user("pfca", "USER");
    Course c1 = TestHostData.course("pfca");
    Course c2 = TestHostData.course("pfca");
    Portfolio p = PortfolioTestData.portfolio(owner, "One", true, false);
    Portfolio q = PortfolioTestData.portfolio(owner, "Two", true, false);
    PortfolioCourseAccess pc1 = grant(p, c1);
    grant(p, c2);
    grant(q, c1);

    assertEquals(c1.getId(), PortfolioCourseAccessManager.loadById(pc1.getId()).getCourseId());
    assertEquals(2, PortfolioCourseAccessManager.loadByPortfolioId(p.getId()).size());
    // c1 has grants on both p and q, so two are expected.
    assertEquals(2, PortfolioCourseAccessManager.loadByCourseId(c1.getId()).size());

    PortfolioCourseAccessManager.deleteById(pc1.getId());
    assertNull(PortfolioCourseAccessManager.loadById(pc1.getId()));
    // With pc1 gone, c1 still holds its grant on q. Deleting by course removes it, leaving q with
    // none and p with only its c2 grant.
    PortfolioCourseAccessManager.deleteByCourseId(c1.getId());
    assertEquals(0, PortfolioCourseAccessManager.loadByPortfolioId(q.getId()).size());
    assertEquals(1, PortfolioCourseAccessManager.loadByPortfolioId(p.getId()).size());
    // This removes p's last grant, which was c2's only grant.
    PortfolioCourseAccessManager.deleteByPortfolioId(p.getId());
    assertEquals(0, PortfolioCourseAccessManager.loadByCourseId(c2.getId()).size());
  }

  /**
   * Builds and saves one grant; the returned object carries the id that save assigned.
   */
  private static PortfolioCourseAccess grant(Portfolio p, Course course) throws Exception
  {
    PortfolioCourseAccess pca = new PortfolioCourseAccess();
    pca.setPortfolioId(p.getId());
    pca.setCourseId(course.getId());
    PortfolioCourseAccessManager.save(pca);
    return pca;
  }
}

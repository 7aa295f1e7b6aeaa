/*
 * Tests PortfolioSearch, whose search and course listing cover both basic portfolios saved through
 * PortfolioManager and rows written straight into the prtfl tables. Each test builds a mix of
 * portfolios that should and should not be found, runs one call, and compares the sorted set of
 * TYPE:title strings made by found. A unique search word keeps rows from other tests out of the
 * results.
 */
package blackboard.cms.portfolio.impl;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioCourseAccess;
import blackboard.cms.portfolio.PortfolioCourseAccessManager;
import blackboard.cms.portfolio.PortfolioManager;
import blackboard.cms.portfolio.PortfolioPortalRoleAccess;
import blackboard.cms.portfolio.PortfolioPortalRoleAccessManager;
import blackboard.cms.portfolio.PortfolioTestData;
import blackboard.cms.portfolio.PortfolioUserAccess;
import blackboard.cms.portfolio.PortfolioUserAccessManager;
import blackboard.data.course.Course;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;

import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class PortfolioSearchTest
{
  @Test
  public void findsOnlyThePortfoliosTheUserOwnsOrIsGivenAccessTo() throws Exception
  {
    // Every title that should be found contains this word, so rows left by other tests or runs do
    // not match.
    String word = TestHostData.unique("srch");
    User owner = TestHostData.user("pfsrch", "USER");
    User searcher = TestHostData.user("pfsrch", "USER");
    Course course = TestHostData.course("pfsrch");
    // Enrolment makes the searcher a member of the course that byCourse is shared with.
    TestHostData.enrol(course, searcher, "STUDENT");
    // The searcher holds secondary as a secondary role.
    PortalRole secondary = PortfolioTestData.role("pfsrch", searcher);
    PortalRole primary = PortfolioTestData.role("pfsrch", owner);
    // primary was made through the owner, so the owner holds it as a secondary role; this update
    // also makes it the searcher's primary institution role, so both kinds of role membership are
    // covered.
    TestHost.sql("update users set institution_roles_pk1 = " + PortfolioTestData.pk1(primary.getId()) + " where pk1 = "
                 + PortfolioTestData.pk1(searcher.getId()));

    // The searcher's own portfolio is unavailable yet still expected in the results, so ownership
    // alone is enough.
    PortfolioTestData.portfolio(searcher, word + " own", false, false);
    // Available and open to all accounts: expected.
    PortfolioTestData.portfolio(owner, word + " open", true, true);
    // Open to all accounts but unavailable: not expected.
    PortfolioTestData.portfolio(owner, word + " closed", false, true);
    // Available but shared with nobody: not expected.
    PortfolioTestData.portfolio(owner, word + " private", true, false);
    Portfolio named = PortfolioTestData.portfolio(owner, word + " named", true, false);
    Portfolio hiddenNamed = PortfolioTestData.portfolio(owner, word + " hidden named", false, false);
    // Both get a user grant to the searcher, but only the available one is expected.
    for (Portfolio p : new Portfolio[] { named, hiddenNamed })
    {
      PortfolioUserAccess pua = new PortfolioUserAccess();
      pua.setPortfolioId(p.getId());
      pua.setUserId(searcher.getId());
      PortfolioUserAccessManager.save(pua);
    }
    roleAccess(PortfolioTestData.portfolio(owner, word + " primary role", true, false), primary);
    roleAccess(PortfolioTestData.portfolio(owner, word + " secondary role", true, false), secondary);
    // This title lacks the word and only the description carries it, so the search must also match
    // descriptions; the portfolio reaches the searcher through the course.
    Portfolio byCourse = PortfolioTestData.portfolio(owner, "By course", true, false);
    byCourse.setDescription("Described with " + word);
    PortfolioManager.save(byCourse);
    PortfolioCourseAccess pca = new PortfolioCourseAccess();
    pca.setPortfolioId(byCourse.getId());
    pca.setCourseId(course.getId());
    PortfolioCourseAccessManager.save(pca);
    long ownerPk1 = PortfolioTestData.pk1(owner.getId());
    long searcherPk1 = PortfolioTestData.pk1(searcher.getId());
    // Raw rows: an open row with basic_ind 'Y' that the expected result lists as PERSONAL, a
    // non-basic available row shared with the course that it lists as OUTCOMES, and a non-basic
    // unavailable row granted to the searcher that must not appear.
    TestHost.sql("insert into prtfl (pk1, users_pk1, title, basic_ind, available_ind, acc_accounts_ind) values "
                 + "(prtfl_seq.nextval, " + ownerPk1 + ", '" + word + " personal open', 'Y', 'Y', 'Y')",
                 "insert into prtfl (pk1, users_pk1, title, basic_ind, available_ind) values "
                 + "(prtfl_seq.nextval, " + ownerPk1 + ", '" + word + " outcomes course', 'N', 'Y')",
                 "insert into prtfl_course (pk1, prtfl_pk1, crsmain_pk1) select prtfl_course_seq.nextval, pk1, "
                 + PortfolioTestData.pk1(course.getId()) + " from prtfl where title = '" + word + " outcomes course'",
                 "insert into prtfl (pk1, users_pk1, title, basic_ind, available_ind) values "
                 + "(prtfl_seq.nextval, " + ownerPk1 + ", '" + word + " outcomes hidden', 'N', 'N')",
                 "insert into prtfl_user (pk1, prtfl_pk1, users_pk1) select prtfl_user_seq.nextval, pk1, " + searcherPk1
                 + " from prtfl where title = '" + word + " outcomes hidden'");

    // The search text is padded with spaces and upper-cased, so the expected result requires the
    // term to be trimmed and matched regardless of case; the two nulls apply no objective filter
    // and no owner filter.
    assertEquals("[BASIC:By course, BASIC:" + word + " named, BASIC:" + word + " open, BASIC:" + word + " own, BASIC:"
                 + word + " primary role, BASIC:" + word + " secondary role, OUTCOMES:" + word + " outcomes course, "
                 + "PERSONAL:" + word + " personal open]",
                 found(PortfolioSearch.searchForAccessiblePortfolios(searcher.getId(), " " + word.toUpperCase() + " ",
                                                                     null, null)));
  }

  @Test
  public void narrowsTheSearchByLearningObjectiveAndOwners() throws Exception
  {
    String word = TestHostData.unique("srch");
    User ann = TestHostData.user("pfsrch", "USER");
    User bob = TestHostData.user("pfsrch", "USER");
    User searcher = TestHostData.user("pfsrch", "USER");
    // Both basic portfolios are available and open to all accounts, so the searcher sees them
    // without any grant and only the filters narrow the results.
    Portfolio annCells = PortfolioTestData.portfolio(ann, word + " ann", true, true);
    annCells.setLearningObjectives("Understand CELLS");
    PortfolioManager.save(annCells);
    PortfolioTestData.portfolio(bob, word + " bob", true, true);
    // A raw row for bob without basic_ind, which the expected result lists as PERSONAL.
    TestHost.sql("insert into prtfl (pk1, users_pk1, title, available_ind, acc_accounts_ind) values "
                 + "(prtfl_seq.nextval, " + PortfolioTestData.pk1(bob.getId()) + ", '" + word + " bob personal', 'Y', 'Y')");

    List<Id> bobOnly = Collections.singletonList(bob.getId());
    // The owner list limits the results to bob's rows, and an empty objective string filters
    // nothing.
    assertEquals("[BASIC:" + word + " bob, PERSONAL:" + word + " bob personal]",
                 found(PortfolioSearch.searchForAccessiblePortfolios(searcher.getId(), word, "", bobOnly)));
    // "cells" matches ann's objective "Understand CELLS" regardless of case.
    assertEquals("[BASIC:" + word + " ann]",
                 found(PortfolioSearch.searchForAccessiblePortfolios(searcher.getId(), word, "cells", null)));
    // Both filters apply together, and bob has no portfolio with that objective, so nothing is
    // found.
    assertEquals("[]", found(PortfolioSearch.searchForAccessiblePortfolios(searcher.getId(), word, "cells", bobOnly)));
    try
    {
      // Searching with Id.UNSET_ID must throw IllegalArgumentException; the AssertionError thrown
      // otherwise is not caught by the catch below, so it fails the test.
      PortfolioSearch.searchForAccessiblePortfolios(Id.UNSET_ID, word, null, null);
      throw new AssertionError("searched without a user");
    }
    catch (IllegalArgumentException e)
    {
      // the searching user is required
    }
  }

  @Test
  public void listsThePortfoliosOfBothKindsSharedWithACourse() throws Exception
  {
    User owner = TestHostData.user("pfsrch", "USER");
    Course course = TestHostData.course("pfsrch");
    Portfolio shared = PortfolioTestData.portfolio(owner, "Shared with the course", true, false);
    // Open to all accounts but not shared with the course, so the course list must leave it out.
    PortfolioTestData.portfolio(owner, "Not shared", true, true);
    PortfolioCourseAccess pca = new PortfolioCourseAccess();
    pca.setPortfolioId(shared.getId());
    pca.setCourseId(course.getId());
    PortfolioCourseAccessManager.save(pca);
    // A raw prtfl row named after the course id, linked to the course through prtfl_course by
    // selecting its pk1 by title.
    TestHost.sql("insert into prtfl (pk1, users_pk1, title, basic_ind) values (prtfl_seq.nextval, "
                 + PortfolioTestData.pk1(owner.getId()) + ", 'Personal for " + course.getCourseId() + "', 'Y')",
                 "insert into prtfl_course (pk1, prtfl_pk1, crsmain_pk1) select prtfl_course_seq.nextval, pk1, "
                 + PortfolioTestData.pk1(course.getId()) + " from prtfl where title = 'Personal for "
                 + course.getCourseId() + "'");

    List<PortfolioListItem> items = PortfolioSearch.listCoursePortfolios(course.getId());
    // The basic portfolio comes back as BASIC and the raw row as PERSONAL.
    assertEquals("[BASIC:Shared with the course, PERSONAL:Personal for " + course.getCourseId() + "]", found(items));
    for (PortfolioListItem item : items)
    {
      // Every listed item carries the owner's user name.
      assertEquals(owner.getUserName(), item.getUserName());
    }
  }

  private static void roleAccess(Portfolio p, PortalRole role) throws Exception
  {
    PortfolioPortalRoleAccess ppra = new PortfolioPortalRoleAccess();
    ppra.setPortfolioId(p.getId());
    ppra.setPortalRoleId(role.getId());
    PortfolioPortalRoleAccessManager.save(ppra);
  }

  /**
   * The TreeSet makes the comparison independent of the order of the results; items with the same
   * type and title would collapse into one entry.
   */
  private static String found(List<PortfolioListItem> items)
  {
    TreeSet<String> found = new TreeSet<String>();
    for (PortfolioListItem item : items)
    {
      found.add(item.getType() + ":" + item.getTitle());
    }
    return found.toString();
  }
}

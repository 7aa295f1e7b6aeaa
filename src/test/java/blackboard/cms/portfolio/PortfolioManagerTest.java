/*
 * Checks PortfolioManager against the test host database: each test sets up users, courses and
 * portfolios through TestHostData and PortfolioTestData, calls the manager's save, load, list and
 * delete methods, and checks the outcome through the manager itself or through raw SQL counts.
 * Lists of portfolios are turned into comma-joined titles by titles, so a whole result can be
 * compared as one string.
 */
package blackboard.cms.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.base.FormattedText;
import blackboard.cms.TestCourseContent;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.portfolio.BasicPortfolioFolderAssociation;
import blackboard.platform.portfolio.PortfolioFolder;
import blackboard.platform.portfolio.service.PortfolioView;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class PortfolioManagerTest
{
  @Test
  public void savesLoadsChangesListsAndDeletesPortfolios() throws Exception
  {
    User owner = TestHostData.user("pfowner", "USER");
    // PortfolioTestData.portfolio has already saved this portfolio, so the save below updates the
    // existing row with the learning objectives and shared-comments flag rather than inserting a
    // new one.
    Portfolio p = PortfolioTestData.portfolio(owner, "Biology", true, false);
    p.setLearningObjectives("Cells");
    p.setCommentsSharedInd(true);
    PortfolioManager.save(p);
    // A second portfolio for the same owner, so loadByOwnerId below must return more than one row.
    PortfolioTestData.portfolio(owner, "Art", false, false);

    Portfolio loaded = PortfolioManager.loadById(p.getId());
    // The expected string follows the setters: the description "About Biology" comes from the
    // helper, available is true, comments shared is true and all-accounts access is false.
    assertEquals("Biology|About Biology|Cells|true|true|false", loaded.getTitle() + "|" + loaded.getDescription() + "|"
        + loaded.getLearningObjectives() + "|" + loaded.getAvailableInd() + "|" + loaded.getCommentsSharedInd() + "|"
        + loaded.getAccountsAccessInd());
    assertEquals(owner.getId(), loaded.getOwnerId());
    loaded.setTitle("Biology 2");
    PortfolioManager.save(loaded);
    // Renaming before listing shows that the list reads the updated title.
    String owned = titles(PortfolioManager.loadByOwnerId(owner.getId()));
    // The titles go into a TreeSet because the order loadByOwnerId returns is not under test;
    // "Biology 2,Art" and "Art,Biology 2" both give "[Art, Biology 2]".
    assertEquals("[Art, Biology 2]", new TreeSet<String>(Arrays.asList(owned.split(","))).toString());

    PortfolioManager.deleteById(p.getId());
    // loadById returns null, rather than throwing, for a deleted portfolio.
    assertNull(PortfolioManager.loadById(p.getId()));
    // Deleting one portfolio leaves the owner's other portfolio in place.
    assertEquals("Art", titles(PortfolioManager.loadByOwnerId(owner.getId())));
  }

  @Test
  public void deletingAPortfolioDeletesWhatHangsOffIt() throws Exception
  {
    User owner = TestHostData.user("pfowner", "USER");
    Portfolio p = PortfolioTestData.portfolio(owner, "Gone", true, false);
    // One row of each dependent kind is attached to the portfolio, so the delete below can be
    // checked against every child table.
    PortfolioItem item = new PortfolioItem();
    item.setPortfolioId(p.getId());
    PortfolioItemManager.save(item);
    PortfolioComment comment = new PortfolioComment();
    comment.setPortfolioId(p.getId());
    comment.setComment(new FormattedText("Fine", FormattedText.Type.PLAIN_TEXT));
    PortfolioCommentManager.save(comment);
    PortfolioUserAccess pua = new PortfolioUserAccess();
    pua.setPortfolioId(p.getId());
    pua.setUserId(owner.getId());
    PortfolioUserAccessManager.save(pua);
    PortfolioCourseAccess pca = new PortfolioCourseAccess();
    pca.setPortfolioId(p.getId());
    pca.setCourseId(TestHostData.course("pfcourse").getId());
    PortfolioCourseAccessManager.save(pca);
    PortfolioPortalRoleAccess ppra = new PortfolioPortalRoleAccess();
    ppra.setPortfolioId(p.getId());
    ppra.setPortalRoleId(PortfolioTestData.role("pfowner", owner).getId());
    PortfolioPortalRoleAccessManager.save(ppra);
    PortfolioPass pass = new PortfolioPass();
    pass.setPortfolioId(p.getId());
    PortfolioPassManager.save(pass);
    BasicPortfolioFolderAssociation folder = new BasicPortfolioFolderAssociation();
    folder.setPortfolioId(p.getId());
    // The folder id is built from PortfolioFolder.DATA_TYPE rather than taken from a saved folder;
    // only the association row matters for the count.
    folder.setPortfolioFolderId(Id.generateId(PortfolioFolder.DATA_TYPE, 1));
    PortfolioUserAccessManager.saveFolderAssociation(folder);

    PortfolioManager.deleteById(p.getId());
    // Each table name is also the assertion message, so a failure names the table that kept a row.
    for (String table : new String[] { "pflio_item", "pflio_comment", "pflio_acc_user", "pflio_acc_course",
                                       "pflio_acc_portal_role", "pflio_pass", "pflio_folder_association" })
    {
      // PortfolioTestData.pk1 turns the portfolio Id into the numeric key stored in pflio_pk1, and
      // the count comes back as the string "0" only when deleteById removed every child row.
      assertEquals(table, "0", TestCourseContent.query("select count(*) from " + table + " where pflio_pk1 = "
                                                       + PortfolioTestData.pk1(p.getId())));
    }
  }

  @Test
  public void listsThePortfoliosSharedWithAUserOrACourse() throws Exception
  {
    User owner = TestHostData.user("pfowner", "USER");
    User reader = TestHostData.user("pfreader", "USER");
    Course course = TestHostData.course("pfcourse");
    // One portfolio is shared with the reader, one with the reader and the course, and one with
    // nobody, so each list below has a row it must leave out.
    Portfolio toUser = PortfolioTestData.portfolio(owner, "To the reader", true, false);
    Portfolio toBoth = PortfolioTestData.portfolio(owner, "To both", true, false);
    PortfolioTestData.portfolio(owner, "Private", true, false);
    for (Portfolio p : new Portfolio[] { toUser, toBoth })
    {
      PortfolioUserAccess pua = new PortfolioUserAccess();
      pua.setPortfolioId(p.getId());
      pua.setUserId(reader.getId());
      PortfolioUserAccessManager.save(pua);
    }
    PortfolioCourseAccess pca = new PortfolioCourseAccess();
    pca.setPortfolioId(toBoth.getId());
    pca.setCourseId(course.getId());
    PortfolioCourseAccessManager.save(pca);

    // Only the two user-access rows count for the reader; the expected string also fixes the
    // order, with "To both" before "To the reader".
    assertEquals("To both,To the reader", titles(PortfolioManager.loadAccessibleByUserId(reader.getId())));
    // Only toBoth has a course-access row.
    assertEquals("To both", titles(PortfolioManager.loadAccessibleByCourseId(course.getId())));
    // The owner has no user-access rows, so owning portfolios does not put them in this list and
    // titles returns "".
    assertEquals("", titles(PortfolioManager.loadAccessibleByUserId(owner.getId())));
  }

  @Test
  public void listsTheOwnersPlatformPortfoliosForTheModule() throws Exception
  {
    User owner = TestHostData.user("pfowner", "USER");
    long pk1 = PortfolioTestData.pk1(owner.getId());
    // Two rows go straight into prtfl: a non-basic "Career" for the owner and an "Other" row whose
    // users_pk1 differs from the owner's, so it belongs to someone else.
    TestHost.sql("insert into prtfl (pk1, users_pk1, title, basic_ind) values (prtfl_seq.nextval, " + pk1
                 + ", 'Career', 'N')",
                 "insert into prtfl (pk1, users_pk1, title) values (prtfl_seq.nextval, " + (pk1 + 1000000) + ", 'Other')");
    // A basic portfolio saved through PortfolioManager for the same owner, which the module list
    // must leave out.
    PortfolioTestData.portfolio(owner, "Basic", true, false);

    // Of the three rows, only "Career" is both the owner's and non-basic, hence exactly one view.
    List<PortfolioView> views = PortfolioManager.loadByOwnerIdForModule(owner.getId());
    assertEquals(1, views.size());
    assertEquals("Career", views.get(0).getPortfolio().getTitle());
    assertEquals(false, views.get(0).getPortfolio().getBasicInd());
  }

  /**
   * Joins titles with commas in the list's own order; an empty list gives "".
   */
  private static String titles(List<Portfolio> portfolios)
  {
    StringBuilder sb = new StringBuilder();
    for (Portfolio p : portfolios)
    {
      // The comma is added only once the builder holds something, so there is no leading
      // separator.
      sb.append(sb.length() > 0 ? "," : "").append(p.getTitle());
    }
    return sb.toString();
  }
}

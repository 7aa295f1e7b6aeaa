/*
 * Tests both forms of PortfolioUtil.copyById. A source portfolio with two pages, one comment and
 * one user grant is copied once with a new title and its comments, and once with the one-argument
 * form, and each copy is checked for what it kept and what it dropped.
 */
package blackboard.cms.portfolio;

import static org.junit.Assert.assertEquals;

import blackboard.base.FormattedText;
import blackboard.cms.TestHostData;
import blackboard.data.user.User;
import blackboard.persist.Id;

import java.util.List;

import org.junit.Test;

public class PortfolioUtilTest
{
  @Test
  public void copiesAPortfolioWithItsPagesAndOnRequestItsCommentsButNotItsAccess() throws Exception
  {
    User owner = TestHostData.user("pfcopy", "USER");
    // All-accounts access is switched on in the source, so the copy can be seen to come back with
    // it off.
    Portfolio source = PortfolioTestData.portfolio(owner, "Original", true, true);
    source.setLearningObjectives("Goals");
    source.setBgColor("#ffffff");
    // Updates the row the helper created with the objectives and background colour.
    PortfolioManager.save(source);
    // The pages get positions 1 and 2, so the second loaded page should carry position 2.
    for (int i = 1; i <= 2; i++)
    {
      PortfolioItem item = new PortfolioItem();
      item.setPortfolioId(source.getId());
      item.setTitle("Page " + i);
      item.setHtml("<p>" + i + "</p>");
      item.setPosition(i);
      PortfolioItemManager.save(item);
    }
    PortfolioComment comment = new PortfolioComment();
    comment.setPortfolioId(source.getId());
    comment.setUserId(owner.getId());
    comment.setComment(new FormattedText("Well done", FormattedText.Type.PLAIN_TEXT));
    PortfolioCommentManager.save(comment);
    // A grant to another user, which the copy must not carry over.
    PortfolioUserAccess pua = new PortfolioUserAccess();
    pua.setPortfolioId(source.getId());
    pua.setUserId(TestHostData.user("pfcopy", "USER").getId());
    PortfolioUserAccessManager.save(pua);

    // Passes the new title "Copy" and true to copy comments; the returned Id belongs to the new
    // portfolio.
    Id copyId = PortfolioUtil.copyById(source.getId(), "Copy", true);
    Portfolio copy = PortfolioManager.loadById(copyId);
    // Description, objectives, colour and availability come from the source and the title is the
    // one given; all-accounts access reads false even though the source had it on.
    assertEquals("Copy|About Original|Goals|#ffffff|true|false", copy.getTitle() + "|" + copy.getDescription() + "|"
        + copy.getLearningObjectives() + "|" + copy.getBgColor() + "|" + copy.getAvailableInd() + "|"
        + copy.getAccountsAccessInd());
    // The copy keeps the source's owner.
    assertEquals(owner.getId(), copy.getOwnerId());
    assertEquals(0, PortfolioUserAccessManager.loadByPortfolioId(copyId).size());
    List<PortfolioItem> pages = PortfolioItemManager.loadByPortfolioId(copyId);
    assertEquals(2, pages.size());
    // The assertion expects loadByPortfolioId to return the pages in position order, with Page 2
    // at index 1.
    PortfolioItem page2 = pages.get(1);
    assertEquals("Page 2|<p>2</p>|2", page2.getTitle() + "|" + page2.getHtml() + "|" + page2.getPosition());
    List<PortfolioComment> comments = PortfolioCommentManager.loadByPortfolioId(copyId);
    assertEquals(1, comments.size());
    assertEquals("Well done", comments.get(0).getCommentFormatted().getText());
    // Copying leaves the source's pages in place.
    assertEquals(2, PortfolioItemManager.loadByPortfolioId(source.getId()).size());

    // The one-argument form keeps the source title and copies the pages but no comments.
    Id plainCopyId = PortfolioUtil.copyById(source.getId());
    assertEquals("Original", PortfolioManager.loadById(plainCopyId).getTitle());
    assertEquals(2, PortfolioItemManager.loadByPortfolioId(plainCopyId).size());
    assertEquals(0, PortfolioCommentManager.loadByPortfolioId(plainCopyId).size());
  }
}

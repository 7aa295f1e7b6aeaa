/*
 * Round-trips portfolio comments through the comment manager's static methods. Two comments on one
 * portfolio are saved, and one is read back field by field, changed to HTML and saved again. The
 * portfolio's comments are then counted and deleted, first singly and then all together. Saving is
 * expected to assign the ids that the later loads use.
 */
package blackboard.cms.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.base.FormattedText;
import blackboard.cms.TestHostData;
import blackboard.data.user.User;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class PortfolioCommentManagerTest
{
  @Test
  public void savesLoadsChangesAndDeletesComments() throws Exception
  {
    User owner = TestHostData.user("pfcomment", "USER");
    User reader = TestHostData.user("pfcomment", "USER");
    Portfolio p = PortfolioTestData.portfolio(owner, "Commented", true, true);
    Calendar posted = new GregorianCalendar(2024, Calendar.MARCH, 4, 10, 30);
    PortfolioComment c = new PortfolioComment();
    c.setPortfolioId(p.getId());
    c.setUserId(reader.getId());
    c.setPostedBy("Reader");
    c.setDatePosted(posted);
    c.setComment(new FormattedText("Nice *work*", FormattedText.Type.SMART_TEXT));
    PortfolioCommentManager.save(c);
    // The second comment is saved with no poster name or posting date set.
    PortfolioComment other = new PortfolioComment();
    other.setPortfolioId(p.getId());
    other.setUserId(owner.getId());
    other.setComment(new FormattedText("Thanks", FormattedText.Type.PLAIN_TEXT));
    PortfolioCommentManager.save(other);

    PortfolioComment loaded = PortfolioCommentManager.loadById(c.getId());
    // The text comes back with its markup as written, and the format type is checked separately
    // below.
    assertEquals("Nice *work*", loaded.getCommentFormatted().getText());
    assertEquals(FormattedText.Type.SMART_TEXT, loaded.getCommentFormatted().getType());
    assertEquals("Reader", loaded.getPostedBy());
    // Compared as milliseconds, so differences in calendar fields such as time zone do not affect
    // equality.
    assertEquals(posted.getTimeInMillis(), loaded.getDatePosted().getTimeInMillis());
    assertEquals(reader.getId(), loaded.getUserId());
    loaded.setComment(new FormattedText("<b>Nice</b>", FormattedText.Type.HTML));
    // Saving the loaded comment updates it; the count of two below shows that no third row was
    // added.
    PortfolioCommentManager.save(loaded);
    assertEquals(FormattedText.Type.HTML, PortfolioCommentManager.loadById(c.getId()).getCommentFormatted().getType());
    assertEquals(2, PortfolioCommentManager.loadByPortfolioId(p.getId()).size());

    PortfolioCommentManager.deleteById(other.getId());
    assertNull(PortfolioCommentManager.loadById(other.getId()));
    // Deleting by portfolio removes what remains, the first comment, leaving none.
    PortfolioCommentManager.deleteByPortfolioId(p.getId());
    assertEquals(0, PortfolioCommentManager.loadByPortfolioId(p.getId()).size());
  }
}

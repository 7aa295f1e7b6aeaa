/*
 * Tests how the item manager stores and orders portfolio pages. The first test saves, loads,
 * updates and deletes pages. The second builds pages at positions with gaps and repositions one of
 * them to the front, beyond the end and into the middle. After each move it checks that positions
 * are renumbered from one with no gaps. A page on another portfolio checks that moves touch only
 * the moved page's portfolio.
 */
package blackboard.cms.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import blackboard.cms.TestHostData;
import java.util.List;

import org.junit.Test;

public class PortfolioItemManagerTest
{
  @Test
  public void savesLoadsChangesAndDeletesThePagesOfAPortfolio() throws Exception
  {
    Portfolio p = PortfolioTestData.portfolio(TestHostData.user("pfitem", "USER"), "Pages", true, false);
    // Second is saved before First, so the later listing First,Second shows that loading orders by
    // position, not by save order.
    PortfolioItem second = item(p, "Second", 2);
    PortfolioItem first = item(p, "First", 1);
    first.setHtml("<p>Welcome</p>");
    first.setHref("http://example.com/a");
    // Saving again after setting the HTML and href updates the page already saved by item.
    PortfolioItemManager.save(first);

    PortfolioItem loaded = PortfolioItemManager.loadById(first.getId());
    assertEquals("First|<p>Welcome</p>|http://example.com/a|page|true", loaded.getTitle() + "|" + loaded.getHtml() + "|"
        + loaded.getHref() + "|" + loaded.getType() + "|" + loaded.getAvailableInd());
    assertEquals("First,Second", titles(PortfolioItemManager.loadByPortfolioId(p.getId())));

    PortfolioItemManager.deleteById(second.getId());
    assertNull(PortfolioItemManager.loadById(second.getId()));
    PortfolioItemManager.deleteByPortfolioId(p.getId());
    assertEquals("", titles(PortfolioItemManager.loadByPortfolioId(p.getId())));
  }

  @Test
  public void repositionsAPageAndNumbersThePagesAgain() throws Exception
  {
    Portfolio p = PortfolioTestData.portfolio(TestHostData.user("pfitem", "USER"), "Order", true, false);
    Portfolio other = PortfolioTestData.portfolio(TestHostData.user("pfitem", "USER"), "Other", true, false);
    // Positions 1, 5 and 9 leave gaps, which the first reposition closes.
    item(p, "A", 1);
    item(p, "B", 5);
    PortfolioItem c = item(p, "C", 9);
    PortfolioItem x = item(other, "X", 1);

    // Moving C to 1 pushes A and B down and renumbers all three: C1,A2,B3.
    PortfolioItemManager.reposition(c.getId(), 1);
    assertEquals("C1,A2,B3", positions(p));
    // A target past the end, 99, puts C last at 3, not at 99.
    PortfolioItemManager.reposition(c.getId(), 99);
    assertEquals("A1,B2,C3", positions(p));
    // Position 2 places C between A and B.
    PortfolioItemManager.reposition(c.getId(), 2);
    assertEquals("A1,C2,B3", positions(p));
    // X keeps position 1, so renumbering stays within p.
    assertEquals(1, PortfolioItemManager.loadById(x.getId()).getPosition());
  }

  private static PortfolioItem item(Portfolio p, String title, int position) throws Exception
  {
    PortfolioItem item = new PortfolioItem();
    item.setPortfolioId(p.getId());
    item.setTitle(title);
    item.setType("page");
    item.setAvailableInd(true);
    item.setPosition(position);
    PortfolioItemManager.save(item);
    return item;
  }

  /**
   * Encodes each page as its title plus position in load order, for example "A1,B2,C3", so one
   * string checks both order and numbering.
   */
  private static String positions(Portfolio p) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    for (PortfolioItem item : PortfolioItemManager.loadByPortfolioId(p.getId()))
    {
      sb.append(sb.length() > 0 ? "," : "").append(item.getTitle()).append(item.getPosition());
    }
    return sb.toString();
  }

  private static String titles(List<PortfolioItem> items)
  {
    StringBuilder sb = new StringBuilder();
    for (PortfolioItem item : items)
    {
      sb.append(sb.length() > 0 ? "," : "").append(item.getTitle());
    }
    return sb.toString();
  }
}

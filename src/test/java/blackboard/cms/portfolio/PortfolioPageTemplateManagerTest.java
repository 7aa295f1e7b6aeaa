/*
 * Runs PortfolioPageTemplateManager through a full cycle on the test host: two templates are
 * created by the template helper, one is reloaded and changed, loadAll is checked for ordering,
 * and one is deleted.
 */
package blackboard.cms.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHostData;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PortfolioPageTemplateManagerTest
{
  @Test
  public void savesLoadsChangesListsAndDeletesPageTemplates() throws Exception
  {
    // A unique suffix keeps these titles apart from templates already in the database, which
    // loadAll also returns.
    String name = TestHostData.unique("tmpl");
    PortfolioPageTemplate b = template("B " + name, "<div>b</div>");
    // B is saved before A, so the ordering check below cannot pass on insertion order alone.
    PortfolioPageTemplate a = template("A " + name, "<div>a</div>");

    PortfolioPageTemplate loaded = PortfolioPageTemplateManager.loadById(b.getId());
    assertEquals("B " + name + "|<div>b</div>|true", loaded.getTitle() + "|" + loaded.getHtml() + "|"
        + loaded.getAvailableInd());
    loaded.setAvailableInd(false);
    PortfolioPageTemplateManager.save(loaded);
    assertEquals(false, PortfolioPageTemplateManager.loadById(b.getId()).getAvailableInd());
    List<String> titles = new ArrayList<String>();
    for (PortfolioPageTemplate t : PortfolioPageTemplateManager.loadAll())
    {
      titles.add(t.getTitle());
    }
    // Only relative order is checked: A must be present and come before B, whatever other
    // templates lie between them.
    assertTrue(titles.indexOf("A " + name) >= 0 && titles.indexOf("A " + name) < titles.indexOf("B " + name));

    PortfolioPageTemplateManager.deleteById(a.getId());
    assertNull(PortfolioPageTemplateManager.loadById(a.getId()));
  }

  /**
   * Saves an available template with the given title and HTML and returns it with its new id.
   */
  private static PortfolioPageTemplate template(String title, String html) throws Exception
  {
    PortfolioPageTemplate t = new PortfolioPageTemplate();
    t.setTitle(title);
    t.setHtml(html);
    t.setAvailableInd(true);
    PortfolioPageTemplateManager.save(t);
    return t;
  }
}

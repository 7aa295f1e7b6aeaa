/*
 * Tests the tool that turns each .html or .htm file in a local folder into an unavailable
 * portfolio page template. The title comes from the file name, and a title that already exists is
 * skipped with a message. Templates are found again by loading all of them and keeping those whose
 * title starts with the unique prefix.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.portfolio.PortfolioPageTemplate;
import blackboard.cms.portfolio.PortfolioPageTemplateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CreatePortfolioPageTemplateToolTest
{
  @Test
  public void createsOneUnavailableTemplatePerHtmlFile() throws Exception
  {
    // Underscores in the prefix are replaced so that the only underscore left is the one in the
    // file name, which becomes a space in the title.
    String name = TestHostData.unique("Cv").replace('_', 'x');
    // The .HTM file shows the extension check ignores case, and the .txt file is left out, so two
    // templates result.
    File dir = CourseFiles.local(name, name + "_page.html", "<p>My <b>CV</b></p>", name + "_notes.HTM", "<p>notes</p>",
                                 name + ".txt", "not a template");

    TestHost.ToolRun run = TestHost.run(new CreatePortfolioPageTemplateTool(dir));
    assertEquals(run.output, 0, run.exitCode);
    List<PortfolioPageTemplate> created = templates(name);
    assertEquals(2, created.size());
    // The page template is picked by title rather than by its position in the list.
    PortfolioPageTemplate page = created.get(0).getTitle().equals(name + " page") ? created.get(0) : created.get(1);
    assertEquals(name + " page", page.getTitle());
    assertEquals("<p>My <b>CV</b></p>", page.getHtml());
    assertFalse(page.getAvailableInd());

    // A second run creates nothing new and reports the duplicate title.
    run = TestHost.run(new CreatePortfolioPageTemplateTool(dir));
    assertTrue(run.output, run.output.contains("Portfolio template '" + name + " page' already in database."));
    assertEquals(2, templates(name).size());
  }

  @Test
  public void theTemplateFolderMustBeGiven() throws Exception
  {
    TestHost.ToolRun run = TestHost.main(CreatePortfolioPageTemplateTool.class);
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("You must provide a path to directory containing the templates."));
  }

  /**
   * Collects the stored templates whose title starts with the prefix, which keeps templates made
   * by other tests out of the count.
   */
  private static List<PortfolioPageTemplate> templates(String prefix) throws Exception
  {
    List<PortfolioPageTemplate> found = new ArrayList<PortfolioPageTemplate>();
    for (PortfolioPageTemplate template : PortfolioPageTemplateManager.loadAll())
    {
      if (template.getTitle().startsWith(prefix))
      {
        found.add(template);
      }
    }
    return found;
  }
}

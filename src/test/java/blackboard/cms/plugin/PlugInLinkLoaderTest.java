/*
 * Inserts navigation items by SQL for one uniquely named plug-in, two in one family and one in
 * another. It then checks that the loader's tools, actions and modify-folder lists each return
 * just the items of their family. Results are filtered to this plug-in's hrefs, so other items on
 * the host do not affect the comparison.
 */
package blackboard.cms.plugin;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.navigation.NavigationItem;

import java.util.Collection;

import org.junit.Test;

/** Links that plug-ins add to the content system's pages: navigation items of the families the pages name. */
public class PlugInLinkLoaderTest
{
  @Test
  public void loadsThePlugInLinksOfEachFamilyByLabel() throws Exception
  {
    String plugin = TestHostData.unique("plugin");
    TestHost.sql(link(plugin, "zip", "Zip the folder", "cs_tools"), link(plugin, "check", "Check spelling", "cs_tools"),
                 link(plugin, "share", "Share by mail", "cs_action"));

    // Check comes before Zip although Zip was inserted first, so the tools list is expected sorted
    // by label.
    assertEquals("Check spelling /webapps/" + plugin + "/check|Zip the folder /webapps/" + plugin + "/zip",
                 labels(PlugInLinkLoader.getTools(), plugin));
    assertEquals("Share by mail /webapps/" + plugin + "/share", labels(PlugInLinkLoader.getActions(), plugin));
    // No item was inserted in the modify-folder family, so the filtered result is empty.
    assertEquals("", labels(PlugInLinkLoader.getModifyFolderLinks(), plugin));
  }

  private static String link(String plugin, String handle, String label, String family)
  {
    return "insert into navigation_item (pk1, internal_handle, label, family, href) values (navigation_item_seq.nextval, '"
           + plugin + "-" + handle + "', '" + label + "', '" + family + "', '/webapps/" + plugin + "/" + handle + "')";
  }

  /** The label and link of the items the plug-in added. */
  private static String labels(Collection<NavigationItem> items, String plugin)
  {
    StringBuilder sb = new StringBuilder();
    for (NavigationItem item : items)
    {
      // The trailing slash in the prefix stops a plug-in whose name merely begins with this one
      // from matching.
      if (item.getHref().startsWith("/webapps/" + plugin + "/"))
      {
        // The separator goes before every item but the first; for example, two items give "A a|B
        // b".
        sb.append(sb.length() > 0 ? "|" : "").append(item.getLabel()).append(' ').append(item.getHref());
      }
    }
    return sb.toString();
  }
}

/*
 * Checks how HtmlLinkParser rewrites link targets in a page. Lookups is the ParserCallback, and it
 * records every path the parser asks about and whether the parser reported the page as changed. A
 * link is rewritten only when its entry is found, and the rewritten form is a path relative to the
 * page's folder.
 */
package blackboard.cms.commandline.miniwebsite.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.commandline.CourseFiles;
import blackboard.cms.cxutil.CSFileRestorer;
import blackboard.platform.context.ContextManager;

import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HtmlLinkParserTest
{
  /** Looks the linked entries up as the repair does, and remembers what was asked and whether a link changed. */
  static class Lookups implements ParserCallback
  {
    /**
     * Paths in the order that the parser asked for them.
     */
    final List<String> paths = new ArrayList<String>();
    /**
     * Last value given to setCurrentFileUpdated, false when the parser never calls it.
     */
    boolean updated;

    public FileSystemEntry processCSFileByPath(String path) throws Exception
    {
      paths.add(path);
      // The lookup by path runs inside an entered context, and the finally block releases it after
      // each call.
      ContextManager cm = TestHost.enterContext();
      try
      {
        return CSFileRestorer.getFileSystemEntryByPath(path);
      }
      finally
      {
        cm.releaseContext();
      }
    }

    public void setCurrentFileUpdated(boolean contentModified)
    {
      updated = contentModified;
    }
  }

  @Test
  public void webdavAndWebctLinksToFoundFilesBecomeRelativeOthersStay() throws Exception
  {
    String home = "/courses/" + TestHostData.unique("links");
    CourseFiles.store(home, "unit/img.png", "I", "docs/a.html", "A");
    String img = CourseFiles.id(home + "/unit/img.png");
    Lookups lookups = new Lookups();

    // The page lies in home/unit, so links are made relative to that folder.
    String html = new HtmlLinkParser().parse(
        "<img src=\"/bbcswebdav/xid-" + img + "\"><img SRC='/bbcswebdav/xid-999999_1'>"
        + "<a href=\"/webct/ContentPageServerServlet/docs/a.html\">a</a><a href=\"../docs/b.html#part\">b</a>"
        + "<a href=\"mailto:x@y.z\">m</a><a href=\"#top\">t</a><a href=\"http://example.com/c.html\">c</a>",
        home + "/unit/page.html", home, lookups);

    // The found xid image becomes "img.png" because it sits in the same folder as the page. The
    // webct link is resolved against home and written as ../docs/a.html. The unknown xid and the
    // missing b.html stay as they were.
    assertEquals("<img src=\"img.png\"><img SRC='/bbcswebdav/xid-999999_1'><a href=\"../docs/a.html\">a</a>"
                 + "<a href=\"../docs/b.html#part\">b</a><a href=\"mailto:x@y.z\">m</a><a href=\"#top\">t</a>"
                 + "<a href=\"http://example.com/c.html\">c</a>", html);
    // xid links are looked up as "/xid-<id>" and relative links as full paths with the fragment
    // removed, while mailto, #top and http links are never looked up.
    assertEquals("[/xid-" + img + ", /xid-999999_1, " + home + "/docs/a.html, " + home + "/docs/b.html]",
                 lookups.paths.toString());
    assertTrue(lookups.updated);

    lookups = new Lookups();
    // A relative link to a file that exists is already in its final form, so the parser does not
    // report the page as changed.
    new HtmlLinkParser().parse("<a href=\"../docs/a.html\">a</a>", home + "/unit/page.html", home, lookups);
    assertFalse(lookups.updated);
  }
}

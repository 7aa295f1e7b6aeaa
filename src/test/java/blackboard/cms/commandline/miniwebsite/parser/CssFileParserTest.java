/*
 * Checks that CssFileParser leaves the CSS text unchanged and looks up only quoted, relative url()
 * values in background rules, resolving each against the style sheet's folder.
 */
package blackboard.cms.commandline.miniwebsite.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CssFileParserTest
{
  @Test
  public void quotedRelativeBackgroundImagesAreLookedUpAndKept() throws Exception
  {
    String css = "body { background-image: url('img/bg.png') }\n.a { BACKGROUND: url(\"../up.png\") }\n"
                 + ".b { background: url(plain.png) }\n.c { background: url('/abs.png') }\n@import url('more.css');";
    HtmlLinkParserTest.Lookups lookups = new HtmlLinkParserTest.Lookups();

    assertEquals(css, new CssFileParser().parse(css, "/courses/c1/site/style.css", "/courses/c1", lookups));
    // img/bg.png resolves to /courses/c1/site/img/bg.png and ../up.png to /courses/c1/up.png.
    // BACKGROUND in upper case is still found. Unquoted plain.png, absolute /abs.png and the
    // @import url are never looked up.
    assertEquals("[/courses/c1/site/img/bg.png, /courses/c1/up.png]", lookups.paths.toString());
    assertFalse(lookups.updated);
  }
}

/*
 * Supplies the HTML rules to the shared parse loop: links are the quoted values of href, src or
 * value attributes, and three handlers are tried in order.
 */
package blackboard.cms.commandline.miniwebsite.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Used to parse html files and identify embedded links, then process all links that need to be
 * replaced.
 */
public class HtmlLinkParser extends AbstractLinkParser implements FileLinkParser {

  /**
   * Matching ignores case, and group 2 holds the quoted value; for example, SRC = 'img/a.png'
   * yields "img/a.png".
   */
  private static final Pattern LINK_PATTERN = Pattern.compile(
      "(href|src|value)\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

  private static final int URL_GROUP_INDEX = 2;

  @Override
  public Pattern getPatternToMatch() {
    return LINK_PATTERN;
  }

  @Override
  public int getGroupIndexLinkValue() {
    return URL_GROUP_INDEX;
  }

  @Override
  public List<LinkHandler> getLinkHandlers(String folderPathOfParentFile) {
    List<LinkHandler> handlers = new ArrayList<LinkHandler>();

    // The order decides which handler wins. The relative handler rejects links with a leading
    // slash, so those are left to the two handlers that test a path prefix.
    handlers.add(new XidLinkHandler(folderPathOfParentFile));
    handlers.add(new RelativeLinkHandler(folderPathOfParentFile));
    handlers.add(new WebCTLinkHandler(folderPathOfParentFile));

    return handlers;
  }
}

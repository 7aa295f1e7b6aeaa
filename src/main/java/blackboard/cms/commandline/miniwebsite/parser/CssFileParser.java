package blackboard.cms.commandline.miniwebsite.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Used to parse css files and identify embedded background image links, then process all links
 * that need to be handled.
 */
public class CssFileParser extends AbstractLinkParser implements FileLinkParser {

  /**
   * Group 1 captures the quote and \1 requires the same closing quote. Unquoted url(...) is not
   * matched. The character class admits no ":", "?" or "#".
   */
  private static final Pattern LINK_PATTERN = Pattern.compile(
      "background(?:-image)?:\\s*url\\((['\"])([-._%/A-Za-z0-9]+)\\1\\)", Pattern.CASE_INSENSITIVE);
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
    // Only relative links are handled in CSS; no handler covers /bbcswebdav or WebCT paths.
    handlers.add(new CssLinkHandler(folderPathOfParentFile));

    return handlers;
  }
}

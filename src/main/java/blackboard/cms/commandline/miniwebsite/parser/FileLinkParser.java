package blackboard.cms.commandline.miniwebsite.parser;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Represents a parser for a particular file type such as html, css, javascript, etc.
 * The responsibility for this class and its derived classes is to find patterns of embedded links
 * in the file and filter those links to the appropriate handlers. This class does not perform the
 * find-and-replace, the handlers do that for this class.
 * This class is also responsible for telling its-parent whether any links were modified.
 */
public interface FileLinkParser {

  public String parse(String fileContent, String fileEntryName, String courseFilesHomeDir,
      ParserCallback callback) throws Exception;

  public Pattern getPatternToMatch();

  /**
   * Index of the regex group that holds the link value within getPatternToMatch() matches.
   */
  public int getGroupIndexLinkValue();

  public List<LinkHandler> getLinkHandlers(String folderPathOfParentFile);
}

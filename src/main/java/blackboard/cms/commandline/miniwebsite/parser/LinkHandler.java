package blackboard.cms.commandline.miniwebsite.parser;

/**
 * Represents a handler of a particular link type such as web-dav, relative, WebCT, etc.
 */
public interface LinkHandler {

  /**
   * Only the first handler to return true processes a link.
   */
  public boolean shouldHandleLink(String linkValue);

  public String handleLink(String linkValue, String courseFilesHomeDir, ParserCallback callback)
      throws Exception;
}

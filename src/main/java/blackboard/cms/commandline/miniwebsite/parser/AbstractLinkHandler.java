/*
 * Base for link handlers: it builds a path resolver from the folder holding the file being parsed,
 * and supplies the relative-link test that the subclasses share.
 */
package blackboard.cms.commandline.miniwebsite.parser;

import blackboard.util.FilePath;
import blackboard.util.StringUtil;

public abstract class AbstractLinkHandler implements LinkHandler {

  protected FilePath _filePathResolver = null;

  /**
   * A null or empty folder path is rejected, so _filePathResolver is never null once construction
   * succeeds.
   */
  public AbstractLinkHandler(String folderPathOfParentFile) {
    if (StringUtil.notEmpty(folderPathOfParentFile)) {
      _filePathResolver = new FilePath(folderPathOfParentFile);
    }
    else {
      throw new IllegalArgumentException(
          "Invalid parent folder path passed in to the constructor of AbstractLinkHandler");
    }
  }

  public static boolean isRelativeLink(String hrefOrSrcValue) {
    boolean isRelative = true;

    if (StringUtil.isEmpty(hrefOrSrcValue) || hrefOrSrcValue.contains("://")
        || hrefOrSrcValue.startsWith("/")) {
      isRelative = false;
    }

    return isRelative;
  }

  @Override
  public abstract boolean shouldHandleLink(String linkValue);

  @Override
  public abstract String handleLink(String linkValue, String courseFilesHomeDir, ParserCallback callback)
      throws Exception;

}

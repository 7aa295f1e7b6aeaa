/*
 * Rewrites links that start with the content-servlet prefix by swapping the prefix for the course
 * files home directory. When the callback finds that file, the link becomes a path relative to the
 * parent file's folder; otherwise it is left as is.
 */
package blackboard.cms.commandline.miniwebsite.parser;

import blackboard.util.StringUtil;

import com.bridelin.storageServer.api.FileSystemEntry;

public class WebCTLinkHandler extends AbstractLinkHandler implements LinkHandler {

  private static final String WEBCT_CONTENT_PAGE_SERVER_SERVLET =
      "/webct/ContentPageServerServlet/";

  public WebCTLinkHandler(String folderPathOfParentFile) {
    super(folderPathOfParentFile);
  }

  @Override
  public boolean shouldHandleLink(String linkValue) {
    return (StringUtil.notEmpty(linkValue)
        && linkValue.startsWith(WEBCT_CONTENT_PAGE_SERVER_SERVLET));
  }

  @Override
  public String handleLink(String linkValue, String courseFilesHomeDir, ParserCallback callback)
      throws Exception {
    String result = linkValue;

    // String.replace swaps every occurrence: with home "/c1/", the link
    // "/webct/ContentPageServerServlet/a/b.png" becomes "/c1/a/b.png".
    String absoluteCsPath =
        linkValue.replace(WEBCT_CONTENT_PAGE_SERVER_SERVLET, courseFilesHomeDir);
    FileSystemEntry entry = callback.processCSFileByPath(absoluteCsPath);

    if (entry != null) {
      result = _filePathResolver.convertToRelativePath(absoluteCsPath);
    }
    return result;
  }
}

/*
 * Rewrites links that begin with "/bbcswebdav". The first path segment after that token is handed
 * to the callback. When the callback returns an entry, the link is replaced by that entry's name
 * made relative to the parent file's folder.
 */
package blackboard.cms.commandline.miniwebsite.parser;

import blackboard.util.StringUtil;

import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XidLinkHandler extends AbstractLinkHandler implements LinkHandler {

  private static final String WEBDAV_TOKEN = "/bbcswebdav";

  private static final Pattern WEBDAV_PATTERN = Pattern.compile("/bbcswebdav(/[^/'\"]+)",
      Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

  public XidLinkHandler(String folderPathOfParentFile) {
    super(folderPathOfParentFile);
  }

  @Override
  public boolean shouldHandleLink(String linkValue) {
    // startsWith is case-sensitive, unlike WEBDAV_PATTERN, so only the lowercase token is
    // accepted.
    return (StringUtil.notEmpty(linkValue) && linkValue.startsWith(WEBDAV_TOKEN));
  }

  @Override
  public String handleLink(String linkValue, String courseFilesHomeDir, ParserCallback callback)
      throws Exception {
    String result = linkValue;

    String xidUrl = getXidUrl(linkValue);
    FileSystemEntry entry = callback.processCSFileByPath(xidUrl);

    if (entry != null) {
      // file was found in the file system so change the URL to the relative version.
      result = _filePathResolver.convertToRelativePath(entry.getName());
    }
    return result;
  }

  /**
   * Extracts the path segment directly following the web-dav token.
   */
  private String getXidUrl(String linkValue) {
    String xidUrl = null;
    Matcher matcher = WEBDAV_PATTERN.matcher(linkValue);

    if (matcher.find()) {
      // Group 1 keeps the leading slash and stops at the next slash or quote, so
      // "/bbcswebdav/abc/d.png" yields "/abc". When there is no segment, null is returned and
      // passed on to the callback.
      xidUrl = matcher.group(1);
    }
    return xidUrl;
  }
}

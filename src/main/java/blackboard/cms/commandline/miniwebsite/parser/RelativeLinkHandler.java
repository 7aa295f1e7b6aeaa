/*
 * Handles relative links in HTML by resolving them from the parent file's folder and passing the
 * resulting absolute path to the callback; the link text is returned unchanged.
 */
package blackboard.cms.commandline.miniwebsite.parser;

public class RelativeLinkHandler extends AbstractLinkHandler implements LinkHandler {

  public RelativeLinkHandler(String folderPathOfParentFile) {
    super(folderPathOfParentFile);
  }

  @Override
  public boolean shouldHandleLink(String linkValue) {
    return AbstractLinkHandler.isRelativeLink(linkValue);
  }

  @Override
  public String handleLink(String linkValue, String courseFilesHomeDir, ParserCallback callback)
      throws Exception {
    String absoluteCsPath = "/" + _filePathResolver.resolveUpwardsDirectoryTraversal(linkValue);

    // Any fragment is dropped before the lookup: "/docs/page.html#part2" becomes
    // "/docs/page.html".
    if (absoluteCsPath.contains("#")) {
      absoluteCsPath = absoluteCsPath.substring(0, absoluteCsPath.indexOf("#"));
    }

    callback.processCSFileByPath(absoluteCsPath);
    // relative path is unchanged so fall through to return linkValue
    return linkValue;
  }

}

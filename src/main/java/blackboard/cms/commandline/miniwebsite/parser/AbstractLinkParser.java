/*
 * Shared find-and-replace engine for file parsers. A subclass supplies the link regex, the group
 * that holds the link, and an ordered list of handlers built for the parent file's folder. parse
 * scans every match and skips empty links, mailto links and links whose file name starts with '#'.
 * It gives each remaining link to the first handler that accepts it and splices any new value back
 * into the matched text. Handlers report referenced files through the callback, and the parser
 * flags the callback once if any link changed.
 */
package blackboard.cms.commandline.miniwebsite.parser;

import blackboard.cms.commandline.miniwebsite.RepairResourceLinksLogger;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import com.bridelin.storageServer.api.FileSystemUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractLinkParser implements FileLinkParser {

  private static final String MAIL_TO = "mailto:";

  public AbstractLinkParser() {
    super();
  }

  /**
   * All implementations rely on this method to parse embedded links in html, css and javascript
   * files, and perform the necessary find-and-replace for handling those links. This method
   * uses the regex specific to the file type to identify the embedded links, and if there is a
   * matching handler, calls the {@link LinkHandler#handleLink(String, String, ParserCallback)}
   * handleLink method to parse those links (find and replace logic).
   */
  @Override
  public String parse(String fileContent, String fileEntryName, String courseFilesHomeDir,
      ParserCallback callback) throws Exception {
    String result = fileContent;

    // A null or empty entry name or home directory, or a null callback, throws
    // IllegalArgumentException; empty content on its own is returned unchanged.
    if (StringUtil.notEmpty(fileEntryName) && StringUtil.notEmpty(courseFilesHomeDir) && callback != null) {

      if (StringUtil.notEmpty(fileContent)) {
        String folderPathOfParentFile = FileSystemUtil.getParentFullName(fileEntryName);

        // A trailing slash is guaranteed so that handlers which splice the home directory into a
        // path keep a separator: "/courses/c1" becomes "/courses/c1/".
        if (!courseFilesHomeDir.endsWith("/")) courseFilesHomeDir += "/";

        List<LinkHandler> handlers = getLinkHandlers(folderPathOfParentFile);

        StringBuffer output = new StringBuffer(fileContent.length());

        if (handlers != null && !handlers.isEmpty()) {
          Matcher matcher = getPatternToMatch().matcher(fileContent);
          boolean contentModified = false;
          int urlIndex = getGroupIndexLinkValue();

          while (matcher.find()) {
            String matchedToken = matcher.group(0);
            String linkValue = matcher.group(urlIndex);

            if (isValidUrlForFile(linkValue)) {
              String replacementLinkValue = null;

              for (LinkHandler handler : handlers) {

                // Only the first accepting handler runs, and the break below also applies when
                // that handler throws, so later handlers never see the link.
                if (handler.shouldHandleLink(linkValue)) {

                  try {
                    replacementLinkValue = handler.handleLink(linkValue, courseFilesHomeDir, callback);

                    if (!StringUtil.isEqual(linkValue, replacementLinkValue)) {
                      // Both values are quoted so that regex metacharacters such as '?' or '$' in
                      // URLs are matched and inserted literally. Only the first occurrence within
                      // the matched token is rewritten.
                      String escapedOldValue = Pattern.quote(linkValue);
                      String escapedNewValue = Matcher.quoteReplacement(replacementLinkValue);
                      matchedToken = matchedToken.replaceFirst(escapedOldValue, escapedNewValue);
                      contentModified = true;
                    }
                  }
                  catch (Exception e) {
                    RepairResourceLinksLogger.getInstance().logError(
                        "Error occurred while calling handler for the embedded link: \" " + fileEntryName,
                        e);
                  }
                  break;
                }
              }
              // Matches skipped as invalid make no appendReplacement call, so their text stays
              // ahead of the append position and is copied by the next append or by appendTail.
              matcher.appendReplacement(output, Matcher.quoteReplacement(matchedToken));
            }
          }
          matcher.appendTail(output);

          // The flag is only ever set to true; a file with no changed links leaves the callback's
          // flag untouched.
          if (contentModified) {
            callback.setCurrentFileUpdated(contentModified);
          }
        }
        result = output.toString();
      }
    }
    else {
      throw new IllegalArgumentException(
          "Invalid input parameters was passed in to AbstractLinkParser.parse().");
    }

    return result;
  }

  /**
   * Rejects empty links, links starting with "mailto:" in any letter case, and links whose file
   * name from FileUtil.getFileName starts with '#'.
   */
  private boolean isValidUrlForFile(String url) {
    boolean isValid = false;

    if (StringUtil.notEmpty(url) && !url.toLowerCase().startsWith(MAIL_TO)
        && !FileUtil.getFileName(url).startsWith("#")) {
      isValid = true;
    }
    return isValid;
  }

  @Override
  public abstract Pattern getPatternToMatch();

  @Override
  public abstract int getGroupIndexLinkValue();

  @Override
  public abstract List<LinkHandler> getLinkHandlers(String folderPathOfParentFile);
}

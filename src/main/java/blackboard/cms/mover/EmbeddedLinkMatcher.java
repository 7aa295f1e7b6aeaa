package blackboard.cms.mover;

import blackboard.admin.cxutil.CSFileCopyHandler;
import blackboard.admin.cxutil.CSResource;
import blackboard.admin.cxutil.CSResultSet;
import blackboard.cms.cxutil.CSFileRestorer;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.util.FilePath;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import com.bridelin.webui.BbWebuiUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmbeddedLinkMatcher
{
  private static final String CONTENT_FILE_EMBEDDED_LINK_PATH = "../../ppg/cc";
  private static final String VTBE_EMBEDDED_CS_LINK = "@X@EmbeddedFile.requestUrlStub@X@bbcswebdav/xid-";
  /**
   * Groups: 1 is the tag up to and including the opening quote, 4 is the URL, 5 is the closing
   * quote. The two quotes need not match, and the URL cannot contain either quote character.
   */
  private static final Pattern GENERIC_EMBEDDED_LINK_PATTERN = Pattern.compile("(<[^>]+(href|src)=(\"|'))([^\"']+)(\"|')", Pattern.CASE_INSENSITIVE);

  private final Content _content;
  private final String _targetDirectory;
  private final String _errorLogKey;
  protected final FileMover _fileMover;
  protected final Course _course;
  private final CSResultSet _resultSet;
  private final boolean _isForContentFile;
  private CSFileRestorer _restorer;

  public EmbeddedLinkMatcher(Content content, String targetDirectory, String errorLogKey, FileMover fileMover, CSResultSet resultSet)
  {
    this(content, targetDirectory, errorLogKey, fileMover, resultSet, false);
  }

  public EmbeddedLinkMatcher(Content content, String targetDirectory, String errorLogKey, FileMover fileMover, CSResultSet resultSet, boolean isForContentFile)
  {
    _content = content;
    _targetDirectory = targetDirectory;
    _errorLogKey = errorLogKey;
    _fileMover = fileMover;
    _course = fileMover.getCourse();
    _resultSet = resultSet;
    _isForContentFile = isForContentFile;
  }

  protected CSFileRestorer getCSFileRestorer()
  {
    if (null == _restorer)
    {
      // The restorer is created lazily, once per matcher.
      _restorer = CSFileRestorer.getInstance(_course.getCourseId(), true, CSFileCopyHandler.Operation.MoveToCS);
    }

    return _restorer;
  }

  /**
   * Fix <a href="..."> and <img src="..."> tags to point to a valid embedded CS file link if it exists
   *
   * @param vtbeText
   * @param linkName
   * @return
   */
  public String handleLinks(String vtbeText, String linkName)
  {
    if (StringUtil.isEmpty(vtbeText))
    {
      return "";
    }

    // Matcher.appendReplacement here takes a StringBuffer.
    StringBuffer result = new StringBuffer();
    Matcher matcher = GENERIC_EMBEDDED_LINK_PATTERN.matcher(vtbeText);
    while (matcher.find())
    {
      String fileEntry = matcher.group(4);
      // The decoded URL is used for the lookup, but the undecoded original is the fallback, so
      // unresolved links keep their encoding.
      String replacementLink = handleMatch(decodeUrl(fileEntry));
      if (StringUtil.isEmpty(replacementLink))
      {
        replacementLink = fileEntry;
      }

      // For content files the text keeps the original link. The resource is recorded as succeeded
      // under the replacement, or under the original when nothing matched.
      if (_isForContentFile)
      {
        // if handleMatch didn't do the deed via CS, deal with it now
        if (_resultSet != null)
          _resultSet.addCSResource(replacementLink, linkName, CSResource.CSStatus.Succeeded);

        // revert to original for description (content file will convert it later)
        replacementLink = fileEntry;
      }

      String replacement = matcher.group(1) + replacementLink + matcher.group(5);
      // quoteReplacement keeps "$" and "\" in URLs from being read as group references.
      matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
    }
    matcher.appendTail(result);

    return result.toString();
  }

  /**
   * Collects the xids of the CS resources that relative embedded links point to
   *
   * @param text  The text to check
   * @param basePath Base path the relative links are resolved against
   * @return
   */
  public static List<String> getEmbeddedFilesAsXID(String text, String basePath)
  {
    List<String> embeddedXIDs = new ArrayList<String>();
    FilePath filePath = new FilePath(basePath);
    DocumentManagerEx docMgr = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();

    Matcher matcher = GENERIC_EMBEDDED_LINK_PATTERN.matcher(text);
    while (matcher.find())
    {
      String fileEntry = matcher.group(4);

      // Only relative, non-root links are looked up. External and root-relative links are skipped.
      if (needsDirectoryExpansion(fileEntry))   //internal embedded link
      {
        // "../" segments are resolved against the base path, and the leading slash makes the
        // result an absolute CS path.
        String embeddedPath = "/" + filePath.resolveUpwardsDirectoryTraversal(fileEntry);
        try
        {
          Resource res = docMgr.loadResource(embeddedPath);
          embeddedXIDs.add(res.getPermanentId());
        }
        catch (PersistenceException ignored)
        {}
      }
    }

    return embeddedXIDs;
  }

  private String decodeUrl(String url)
  {
    String decodedUrl = null;
    try
    {
      decodedUrl = UrlUtil.decodeUrl(url);
    }
    catch (IllegalArgumentException e)
    {
      decodedUrl = url;
      // On malformed encoding the raw URL is used, and the error is logged.
      logError(e, url);
    }

    return decodedUrl;
  }

  /**
   * If fileEntry is a local link, uploads the file to cs and
   * returns the embedded link.
   * 
   * @param fileEntry
   * @return embedded CS link or null if external or CS link/could not be copied.
   */
  private String handleMatch(String fileEntry)
  {
    // Only links with no protocol that are not already CS links are moved.
    if (UrlUtil.getProtocol(fileEntry) == null && !isVtbeCsLink(fileEntry))
    {
      // Content file links
      if (fileEntry.startsWith(CONTENT_FILE_EMBEDDED_LINK_PATH))
      {
        // This turns "../../ppg/cc/a.png" into "ppg/cc/a.png", relative to the course directory.
        // Every "../../" in the entry is removed, not just the leading one.
        fileEntry = fileEntry.replace("../../", "");
      }

      File fileToCopy = new File(_fileMover.getCourseDir(), fileEntry);
      File baseDir = getLocalStorageParentDir(fileEntry);
      // Only the name comes from the raw entry. The parent directory is resolved separately and
      // may be the encoded form.
      File actualFileToCopy = new File(baseDir, fileToCopy.getName());

      actualFileToCopy = checkForEncodedPath(actualFileToCopy);

      try
      {
        // The canonical path must lie inside the course directory or the PPG conversion directory.
        // Otherwise null is returned and the original link stays.
        if (!isInsideDir(actualFileToCopy, new File(_fileMover.getCourseDir(), ".")) &&
            !isInsideDir(actualFileToCopy, new File(_fileMover.getPpgCourseConversionDir(), ".")))
        {
          return null;
        }

        String xidToken = null, bridelinIdUrl = moveFileToCS(actualFileToCopy);
        if (StringUtil.notEmpty(bridelinIdUrl))
        {
          // send the xid url back instead of links for PPG content files
          if (_isForContentFile)
          {
            xidToken = bridelinIdUrl;
          }
          else
          {
            xidToken = CSFileRestorer.getEmbeddedCSLinkForBridelinIdUrl(bridelinIdUrl);
          }
        }
        // This is null when the move returned an empty id, so the caller keeps the original link.
        return xidToken;
      }
      catch (Exception ex)
      {
        // Any failure is logged and yields null, so the original link is kept.
        logError(ex, actualFileToCopy.getName());
      }

    }
    return null;
  }

  /**
   * Check if it's a cs embedded link
   * @param fileEntry
   * @return
   */
  private boolean isVtbeCsLink(String fileEntry)
  {
    return fileEntry != null && fileEntry.trim().startsWith(VTBE_EMBEDDED_CS_LINK);
  }

  private static boolean isInsideDir(File file, File baseDir) throws IOException
  {
    String basePath = baseDir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // The separator is appended so that "/x/course1" does not match a file under "/x/course10".
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return filePath.startsWith(prefix);
  }

  private void logError(Exception ex, String fileName)
  {
    this._fileMover.logError(ex, this._errorLogKey, fileName);
  }

  /**
   * This method is the main driver for moving files to the CS
   * <p>
   * Files are mostly moved via this method, and additional
   * special handling is added via subclass overrides.
   * <p>
   * Files already known in the id map are linked to the existing CS item
   * and its ACL is updated so all course users can access it; other files
   * are restored on the CS in the target directory.
   * <p>
   * Overriding locations should be done with great care.
   * 
   * @param fileToCopy File (instance variable)
   *
   * @return Bridelin id of moved file.
   * @throws Exception
   */
  protected String moveFileToCS(File fileToCopy) throws Exception
  {
    Set<String> embeddedFilesWithAllCourseUserPermission = this._fileMover.getEmbeddedFilesWithAllCourseUserPermission();
    // The id map is keyed by absolute path. A file already there is linked to its existing CS item
    // instead of being restored again.
    String bridelinId = this._fileMover.getIdMap().get(fileToCopy.getAbsolutePath());

    if (StringUtil.notEmpty(bridelinId))
    {
      // check if we have moved this file already for the course
      bridelinId = BbWebuiUtil.getBridelinIdUrl(bridelinId);
      // The permission set is shared through the file mover, so each id's ACL is updated at most
      // once.
      if (!embeddedFilesWithAllCourseUserPermission.contains(bridelinId))
      {
        // ensure all course users can see the file
        CSResource.CSStatus status = CSFileRestorer.linkToExistingCSItemAndUpdateACL(bridelinId, this._course);

        if (this._resultSet != null)
          this._resultSet.addCSResource(bridelinId, fileToCopy.getName(), status);

        embeddedFilesWithAllCourseUserPermission.add(bridelinId);
      }

      // add succeeded status since we are using an existing link with another xid
      if (this._resultSet != null)
        this._resultSet.addCSResource(bridelinId, fileToCopy.getName(), CSResource.CSStatus.Succeeded);
    }
    else
    {
      bridelinId = this.getCSFileRestorer().restoreFileonCS(fileToCopy.getName(), fileToCopy.getParent(), this._fileMover.getCsDir(), getTargetDirectory(fileToCopy), this._fileMover.getIdMap(),
          this._course, this._content, fileToCopy.getName(), this._resultSet);

      // The restored id is added so later links to the same file skip the ACL update.
      embeddedFilesWithAllCourseUserPermission.add(bridelinId);
    }

    return bridelinId;
  }

  /**
   * Default behavior is to return the default target location for the object
   * Subclasses may override this method if they need to return a special
   * location (ie the user-content space)
   * 
   * @param fileToCopy
   * @return the location to save the file
   */
  protected String getTargetDirectory(File fileToCopy)
  {
    return _targetDirectory;
  }

  protected File getLocalStorageParentDir(String fileEntry)
  {
    File baseDir;
    String filePath = FileMover.getDirName(fileEntry);

    // handle embedded files
    if (fileEntry.contains("ppg/cc"))
    {
      baseDir = new File(_fileMover.getCourseDir(), filePath);
    }
    else
    {
      // handle .pdf hotmaps
      baseDir = new File(_fileMover.getPpgCourseConversionDir(), filePath);
    }

    return checkForEncodedPath(baseDir);
  }

  /**
   * Files are sometimes encoded in the zip file. So, when trying on the PPG side, expand the encoded
   * file path up to the CC directory.
   * <p>
   * Checks if the file exists. If not, encodes the file/directory names below the CC directory and returns that file
   *
   * @param file
   * @return file, or an encoded version of file
   */
  private File checkForEncodedPath(File file)
  {
    if (file.exists())
    {
      return file;
    }

    return getEncodedFileName(file);
  }

  /**
   * Creates a file whose path name is encoded.
   *
   * @param file File whose name should be encoded.
   * @return the file with the encoded name
   */
  protected File getEncodedFileName(File file)
  {
    // Backslashes are normalised so the search also matches Windows paths. The rebuilt path uses
    // File.separator.
    String fullPath = file.getAbsolutePath().replace('\\', '/');
    int indexOfPpgCc = fullPath.indexOf("ppg/cc");
    if (indexOfPpgCc == -1)
    {
      return file;
    }

    int indexOfSubdir = indexOfPpgCc + "ppg/cc".length();


    // A path ending exactly at "ppg/cc" has nothing below it to encode.
    if (fullPath.length() <= indexOfSubdir)
    {
      return file;
    }

    String parentPath = fullPath.substring(0, indexOfSubdir);
    StringBuilder sb = new StringBuilder(parentPath);

    String children = fullPath.substring(indexOfSubdir);
    // Each segment below "ppg/cc" is encoded separately, e.g. "My Dir" and "a b.png". The empty
    // segment from the leading "/" is skipped.
    String[] subfolders = children.split("/");

    for (String subfolder : subfolders)
    {
      if (StringUtil.notEmpty(subfolder))
      {
        String encodedFolderName = buildSafeFileName(subfolder);
        sb.append(File.separator);
        sb.append(encodedFolderName);
      }
    }

    return new File(sb.toString());
  }

  /**
   * Encodes the entry name. Encoded names over 150 chars are replaced with an MD5 hash
   * so the max limit of 256 for the folder/filename should be fine.
   *
   * @param entryName
   * @return the encoded entry name, or its MD5 hash if the encoded name is over 150 chars
   */
  private String buildSafeFileName(String entryName)
  {
    String encodedEntryName = FileUtil.encodeFileName(entryName);

    // Past 150 characters, the MD5 hash of the unencoded name is used instead.
    if (encodedEntryName.length() > 150)
    {
      return FileUtil.encodeAsMd5Hash(entryName);
    }

    return encodedEntryName;
  }

  /**
   * Checks for url and root level links that shouldn't be moved to CS
   * @param relativeLink
   * @return
   */
  private static boolean needsDirectoryExpansion(String relativeLink)
  {
    String lowerCaseRelativeLink = relativeLink.toLowerCase().trim();

    // Check for (http|ftp|https):// urls
    if(lowerCaseRelativeLink.contains("://"))
    {
      return false;
    }

    // root level link should not be fixed up
    if(FilePath.isRootRelative(lowerCaseRelativeLink))
    {
      return false;
    }

    return true;
  }
}

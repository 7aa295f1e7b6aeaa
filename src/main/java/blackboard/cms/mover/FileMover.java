/*
 * Moves a course's local files into content-system storage, with each subclass choosing which
 * files go where by implementing moveFiles. execute stores the shared context (the coordinating
 * CSFileMover, the course, the public target directory and the id map) and then calls moveFiles,
 * so every helper here must only run after execute. Public moves go through a cached
 * CSFileRestorer. Private moves go through the private document manager, after which the local
 * copy is deleted and its emptied parent folders are pruned. Disk-quota failures are reported to
 * the coordinator instead of being thrown, and link statuses from result sets are merged into the
 * coordinator's per-status lists.
 */
package blackboard.cms.mover;

import blackboard.admin.cxutil.CSFileCopyHandler;
import blackboard.admin.cxutil.CSResource;
import blackboard.admin.cxutil.CSResultSet;
import blackboard.base.FormattedText;
import blackboard.cms.cxutil.CSFileRestorer;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.DiskQuotaException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.LocationUtil;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.IOUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FileMover implements FileMoverIF
{
  /**
   * Receives disk-quota flags, link statuses and moved-private-file records; set only by execute,
   * so helpers that touch it fail with a NullPointerException if called earlier.
   */
  private CSFileMover _csFileMover;
  protected Course _course;
  protected String _csDir;
  protected Map<String,String> _idMap;
  protected Set<String> _embeddedFilesWithAllCourseUserPermission;
  private File _courseDir;
  private String _coursePrivateStorageDir;
  private CSFileRestorer _restorer;
  private PrivateDocumentManager _privDocMgr;

  /**
   * Fields are set before moveFiles runs because the subclass's moveFiles and the helpers read
   * them.
   */
  public void execute(CSFileMover csFileMover, Course course, String csDir, Map<String, String> idMap) throws Exception
  {
    _csFileMover = csFileMover;
    _course = course;
    _csDir = csDir;
    _idMap = idMap;
    moveFiles();
  }

  protected abstract void moveFiles() throws Exception;

  public Course getCourse()
  {
    return _course;
  }

  public String getCsDir()
  {
    return _csDir;
  }

  public Map<String, String> getIdMap()
  {
    return _idMap;
  }

  public Set<String> getEmbeddedFilesWithAllCourseUserPermission()
  {
    // Created on first request and then the same set is returned, so callers can add to it and see
    // earlier additions.
    if (_embeddedFilesWithAllCourseUserPermission == null)
    {
      _embeddedFilesWithAllCourseUserPermission = new HashSet<String>();
    }
    return _embeddedFilesWithAllCourseUserPermission;
  }

  public File getPpgCourseConversionDir()
  {
    // The folder is the course root plus PpgFileMover's source path, e.g. a root of /courses/X
    // gives /courses/X/ppg/cc.
    return new File(getCourseDir(), PpgFileMover.PPG_CC_SOURCE_DIR);
  }

  public File getCourseDir()
  {
    try
    {
      // Looked up once per mover and cached; checked exceptions are wrapped in RuntimeException so
      // callers need not declare them.
      if (null == _courseDir)
      {
        CourseFileManager fMgr = (CourseFileManager)FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
        _courseDir = fMgr.getRootDirectory(_course.getCourseId());
      }
      return _courseDir;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  protected String getCoursePrivateStorageDir() throws PersistenceException
  {
    if (null == _coursePrivateStorageDir)
    {
      // Loaded once and cached; if loading throws, the field stays null and the next call tries
      // again.
      _coursePrivateStorageDir = getPrivDocManager().loadFolder(_course, "").getLocation();
    }
    return _coursePrivateStorageDir;
  }

  protected CSFileRestorer getCSFileRestorer()
  {
    if (null == _restorer)
    {
      // Created once per mover in MoveToCS mode and reused by every public file move and VTBE
      // parse.
      _restorer = CSFileRestorer.getInstance(_course.getCourseId(), true, CSFileCopyHandler.Operation.MoveToCS);
    }
    return _restorer;
  }

  protected PrivateDocumentManager getPrivDocManager()
  {
    if (null == _privDocMgr)
    {
      _privDocMgr = ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager();
    }
    return _privDocMgr;
  }

  protected void addCsLinkStatus(CSResultSet resultSet)
  {
    // A null result set is ignored so callers can pass one unconditionally.
    if (resultSet == null)
      return;
    if (resultSet.wasDiskQuotaErrorThrown())
    {
      _csFileMover.setDiskQuotaErrorThrown();
    }
    if (resultSet.hasLinkStatusData())
    {
      Map<CSResource.CSStatus, Map<String, CSResource>> newMap = resultSet.getResultMap();
      for (Map.Entry<CSResource.CSStatus, Map<String, CSResource>> entry : newMap.entrySet())
      {
        CSResource.CSStatus status = entry.getKey();
        Map<String, CSResource> resourceMap = entry.getValue();
        // Empty status groups are skipped so the coordinator's map never receives an empty list.
        if (resourceMap == null || resourceMap.isEmpty())
          continue;
        // Appends to the coordinator's list for this status, creating it on first use; resources
        // already present are not filtered, so the same resource reported twice appears twice.
        List<CSResource> masterList = _csFileMover._csLinkStatusMap.get(status);
        if (masterList == null)
        {
          masterList = new ArrayList<CSResource>();
          _csFileMover._csLinkStatusMap.put(status, masterList);
        }
        masterList.addAll(resourceMap.values());
      }
    }
  }

  /**
   * Move individual file to public content system folder.
   * @param sourceFile
   * @return bridelinId, or null if the disk quota was exceeded
   */
  protected String moveFileToPublicFolder(File sourceFile, String targetDirectory) throws Exception
  {
    // The local name may be stored encoded, so the decoded form is used as the name in the content
    // system.
    String destinationFileName = FileUtil.decodeFileName(sourceFile.getName());
    try
    {
      return getCSFileRestorer().saveFileToContentSystem(_csDir, targetDirectory, sourceFile, null, _idMap, 
                                                         destinationFileName);
    }
    catch (DiskQuotaException e)
    {
      // Only a quota failure is turned into a flag and a null result; every other exception
      // propagates to the caller.
      _csFileMover.setDiskQuotaErrorThrown();
      return null;
    }
  }

  /**
   * Move a file to a private content system folder under the given parent, then delete the local copy.
   * @param sourceFile
   * @param parentId
   * @return false if the local file was not found or the disk quota was exceeded
   */
  protected boolean moveFileToPrivateFolder(File sourceFile, Id parentId) throws IOException, PersistenceException
  {
    // Resolves the real file on disk, which may have an encoded name; a file that cannot be
    // resolved is skipped with false.
    File localFile = findLocalFile(sourceFile);
    if (null == localFile)
      return false;
    FileInputStream is = new FileInputStream(localFile);
    try
    {
      // The location is derived from the requested path's parent, not from the resolved local
      // file, so encoded folder names do not leak into the stored location.
      String location = LocationUtil.getRelativeLink(_course.getCourseId(), sourceFile.getParentFile());
      ResourceFile resourceFile = getPrivDocManager().createFile(_course, location, sourceFile.getName(), is,
        IDocumentManager.DuplicateFileHandling.Replace, parentId);
      // Records the requested absolute path, the new storage location and the size as a string.
      _csFileMover.addMovedPrivateFile(sourceFile.getAbsolutePath(), resourceFile.getLocation(),
                                       String.valueOf(FileUtil.size(sourceFile)));
    }
    catch (PersistenceException e)
    {
      // The private document manager reports quota exhaustion as the cause of a
      // PersistenceException.
      if (e.getCause() instanceof DiskQuotaException)
      {
        _csFileMover.setDiskQuotaErrorThrown();
        return false;
      }
      throw e;
    }
    finally
    {
      // The stream is closed before the local file is deleted below.
      IOUtil.silentClose(is);
    }
    // Deletion happens only after the file was created, so a failed upload leaves the local copy
    // in place.
    FileUtil.delete(localFile);
    deleteEmptyDirectories(localFile.getParentFile());
    return true;
  }

  protected static String getDirName(String fileEntry)
  {
    if (StringUtil.isEmpty(fileEntry))
      return "";

    // create new file to copy from
    File fileToCopy = new File(fileEntry);

    String fileName = fileToCopy.getName();
    int fileNameSize = fileName.length();

    String filePath = fileToCopy.getPath();
    int pathSize = filePath.length();

    // Returns the path prefix including the trailing separator: "a/b/c.txt" has a path of length 9
    // and a name of length 5, giving "a/b/"; a bare name gives "".
    return filePath.substring(0, pathSize - fileNameSize);
  }

  /**
   * Return the VTBE text with %20 replaced by spaces.
   */
  protected String getVtbeText(FormattedText formattedText)
  {
    if (null == formattedText)
      return "";
    String vtbeText = formattedText.getText();

    // Only %20 is replaced; other percent escapes are left as they are.
    return StringUtil.replace(vtbeText, "%20", " ");
  }

  protected String movePpgFiles(String vtbeText, CSResultSet resultSet, String targetDirectory,
                                Content content, String errorLogKey)
  {
    EmbeddedLinkMatcher matcher = getEmbeddedLinkMatcher(resultSet, targetDirectory, errorLogKey, content);
    return matcher.handleLinks(vtbeText, null);
  }

  protected EmbeddedLinkMatcher getEmbeddedLinkMatcher(CSResultSet resultSet, String targetDirectory, String errorLogKey,
                                                       Content content)
  {
    return new EmbeddedLinkMatcher(content, targetDirectory, errorLogKey, this, resultSet);
  }

  protected String moveEmbeddedFilesToPublic(String vtbeText, File sourceEmbeddedDir,
                                             String csEmbeddedDir, Content content, CSResultSet resultSet)
  {
    // Public moves use the course's content-system directory passed to execute as the root.
    return moveEmbeddedFiles(vtbeText, sourceEmbeddedDir, _csDir, csEmbeddedDir, content, resultSet);
  }

  protected String moveEmbeddedFilesToPrivate(String vtbeText, File sourceEmbeddedDir,
                                              String csEmbeddedDir, CSResultSet resultSet)
    throws PersistenceException
  {
    // Private moves root at the course's private storage location, whose first load can throw
    // PersistenceException.
    return moveEmbeddedFiles(vtbeText, sourceEmbeddedDir, getCoursePrivateStorageDir(), csEmbeddedDir, null, resultSet);
  }

  private String moveEmbeddedFiles(String vtbeText, File sourceEmbeddedDir,
                                   String csDir, String csEmbeddedDir, Content content, CSResultSet resultSet)
  {
    // When the embedded folder is empty no parse is done and the text is returned unchanged.
    if (!FileUtil.isDirectoryEmpty(sourceEmbeddedDir))
    {
      vtbeText = getCSFileRestorer().parseVTBEText(vtbeText, null, sourceEmbeddedDir.getAbsolutePath(), csDir,
        null, csEmbeddedDir,
        _idMap,
        CSFileCopyHandler.ImportFileType.Local, _course, content,
        resultSet);
    }
    return vtbeText;
  }

  protected void logError(Exception e, String errorKey, String... params)
  {
    // Builds a localized message from the cs_errors bundle and logs it with the exception; nothing
    // is rethrown, so callers carry on.
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("cs_errors");
    String message = bundle.getString(errorKey, params);
    LogServiceFactory.getInstance().logError(message, e);
  }

  protected void deleteEmptyDirectories(File sourceEmbeddedDir)
  {
    // A null or missing folder is ignored; pruning is bounded by the course directory.
    if (sourceEmbeddedDir != null && sourceEmbeddedDir.exists())
      FileUtilEx.deleteEmptyDirectories(sourceEmbeddedDir, getCourseDir());
  }

  protected boolean deleteDirectoryContents(File directory)
  {
    if (directory != null && directory.exists())
    {
      String[] dirEntries = directory.list();
      if (dirEntries != null)
      {
        for (String dirEntry : dirEntries)
        {
          FileUtil.delete(new File(directory, dirEntry));
        }
      }
    }
    // Reports whether the folder is empty after the deletions, which callers can use to decide on
    // further cleanup.
    return FileUtil.isDirectoryEmpty(directory);
  }

  private File findLocalFile(File localFile)
  {
    return findLocalFile(getCourseDir(), localFile);
  }

  /**
   * Finds the local file. If the file does not exist, its name is matched against the encoded file names in its
   * (recursively resolved) parent directory, stopping at the course directory.
   */
  protected static File findLocalFile(File courseDir, File file)
  {
    // Recurses toward the course directory until it reaches the course directory or an existing
    // path; e.g. if courseDir/a exists but courseDir/a/b.txt does not, the parent resolves to
    // courseDir/a and "b.txt" is then matched against the encoded names in it.
    if (!courseDir.equals(file) && !file.exists())
    {
      File parent = findLocalFile(courseDir, file.getParentFile());
      if (null != parent)
      {
        String localFileName = FileUtil.findEncodedFileName(parent, file.getName());
        if (StringUtil.notEmpty(localFileName))
        {
          return new File(parent, localFileName);
        }
      }
      // Null when the parent could not be resolved or no encoded name matched.
      return null;
    }
    return file;
  }
}

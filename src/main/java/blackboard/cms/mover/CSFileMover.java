package blackboard.cms.mover;

import blackboard.admin.cxutil.CSFileCopyHandler;
import blackboard.admin.cxutil.CSResource;
import blackboard.admin.cxutil.CSResourceStatusMap;
import blackboard.cms.apis.AccessControlException;
import blackboard.cms.cxutil.CSFileRestorer;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BlackboardCourseRoleGroup;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.persist.CourseRoleDbLoader;
import blackboard.util.CollectionUtils;
import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.GeneralUtil;
import blackboard.util.IOUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CSFileMover
{
  private static final String REPORT_FILE_PREFIX = "MoveFiles_";

  /**
   * Utility class responsible for moving files from Bridelin to CS.
   *
   * @param courseId - ID of the course whose files are moved.
   * @param csDir - Content System directory the files are moved to.
   */
  public CSFileMover(String courseId, String csDir) throws Exception
  {
    CourseDbLoader courseLoader = CourseDbLoader.Default.getInstance();
    _course = courseLoader.loadByCourseId(courseId);
    _csDir = csDir;
    _csLinkStatusMap = new HashMap<>();
    _docMgrEx = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
  }

  /**
   * Main method to move files to CS.
   *
   * @throws Exception
   */
  public void execute()
    throws Exception
  {
    String targetDir = CSFileRestorer.getInstance(_course.getCourseId()).
        getCSDir(_csDir, _course, CSFileCopyHandler.Operation.MoveToCS, _courseFilesIdMap, true);

    // Form a list of file movers, in the correct order.
    // If there are 3rd Party extensions, they come first.
    Collection<FileMoverIF> extensionMovers = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.bridelin.fileMover");
    FileMoverIF coreMovers[] =
    {
      new PpgFileMover(),
      new ContentFileMover(),
      new BlogFileMover(),
      new DiscussionFileMover(),
      new GroupFileMover(),
      new GradebookFileMover(),
      new AnnouncementFileMover(),
      new StaffInfoFileMover(),
      new CourseSettingsFileMover()
    };

    Collection<FileMoverIF> movers = new ArrayList<>();
    // Extension movers keep their registry order, followed by the fixed core list.
    movers.addAll(extensionMovers);
    for(FileMoverIF mover : coreMovers)
    {
      movers.add(mover);
    }
    // Move the files, catching any errors that crop up so they won't interfere with other movers.
    for(FileMoverIF mover : movers)
    {
      try
      {
        // Each mover is isolated. A failure is logged and the next mover still runs, so the
        // results can be partial.
        mover.execute(this, _course, targetDir, _courseFilesIdMap);
      }
      catch(Exception e)
      {
        LogServiceFactory.getInstance().logError("FileMover failed", e);
      }
    }

    // register all the successfully moved files
    CSResourceStatusMap.registerLinks(_csLinkStatusMap.get(CSResource.CSStatus.Succeeded));

    // need to associate the files that couldn't moved due to permissions to the tool
    CSResourceStatusMap.registerLinks(_csLinkStatusMap.get(CSResource.CSStatus.InsufficientPermission));

    //We need to update ACL so everyone
    // with full file access has access to the moved folder. However, if the target folder is empty, we don't
    // need to update the ACL.
    if (!csDirIsEmpty(targetDir))
    {
      // Only roles that have full file permission in the Organization or Course settings,
      // whichever matches isOrg, get an entry.
      updateMoveACL(targetDir, _course.getCourseId(), _course.isOrganization());
    }
    else
    {
      // Don't leave extra, empty folders.
      deleteCsDir(targetDir);
    }
  }

  public void addMovedPrivateFile(String originalLocation, String newLocation, String size)
  {
    // Entries are kept in insertion order and are reported as given. The size string is passed to
    // SIZE_BYTES unformatted.
    _movedPrivateFiles.add(new MovedPrivateFile(originalLocation, newLocation, size));
  }

  /**
   * Delete the passed in folder.
   * @param csDirPath Content System path of the folder to delete.
   */
  private void deleteCsDir(String csDirPath)
  {
    try
    {
      if(StringUtil.notEmpty(csDirPath))
      {
        _docMgrEx.remove(csDirPath);
      }
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logWarning("During cleanup, the FileMover failed to delete an empty Content System folder", e);
    }
  }

  /**
   * Helper method that tells us whether the target directory is empty.
   *
   * NOTE: if something goes wrong while fetching the file folder contents, we return false.
   *
   * @param csDirPath Content System path of the folder to check.
   * @return true if the folder has no contents.
   */
  private boolean csDirIsEmpty(String csDirPath)
  {
    try
    {
      boolean isEmpty = false;
      // An empty path counts as not empty. The ACL update that follows then returns at once, so
      // nothing is deleted.
      if(StringUtil.notEmpty(csDirPath))
      {
        ResourceFolder csDir = _docMgrEx.loadFolder(csDirPath);
        List<String> folderContents = csDir.getDirectoryListing();
        isEmpty = CollectionUtils.isEmpty(folderContents);
      }
      return isEmpty;
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logWarning("During cleanup, the FileMover failed to determine whether the target csFolder was empty", e);
      // Returning false on error means a folder of unknown contents is kept and its ACL updated,
      // rather than deleted.
      return false;
    }
  }

  /**
   * This method sets the ACL on the target directory in Bridelin to allow the course roles with full file permissions
   * access to the target directory.
   *
   * @param path Bridelin path to the target directory in the custom area of the Content System.
   * @param courseId ID of the course or org the directory belongs to.
   * @param isOrg a flag to indicate whether the directory is for a course or an organization.
   */
  private void updateMoveACL(String path, String courseId, boolean isOrg)
  {
    if ((StringUtil.isEmpty(path)) || (StringUtil.isEmpty(courseId)))
    {
      return;
    }

    List<CourseRole> roleList;
    try
    {
      roleList = ((CourseRoleDbLoader)CourseRoleDbLoader.Default.getInstance()).loadAll();
    }
    catch(Exception e)
    {
      // If the roles cannot be loaded, the ACL is left untouched without any log entry.
      roleList = null;
    }
    if (null == roleList)
    {
      return;
    }

    // check each role - if we have a full file permission for them - we update the ACL
    //
    for (CourseRole role : roleList)
    {
      if (isOrg)
      {
        // if this is an organization, check the Organization roles
        if (!ContentSystemSettings.RolePermissions.Organization.getHasFullFilePermissions(role))
          continue;
      }
      else
      {
        // if this is a course, check the Course roles
        if(!ContentSystemSettings.RolePermissions.Course.getHasFullFilePermissions(role))
          continue;
      }

      // The principal is the Bridelin group for this course and role, so grants are scoped to
      // members of this course only.
      String principal = BlackboardCourseRoleGroup.toBridelinGroupPrincipalID(courseId,
          CourseMembership.Role.fromIdentifier(role.getIdentifier()));
      try
      {
        // set proper permissions - for all permissions
        processPermissions(path, principal, blackboard.platform.contentsystem.manager.SecurityManager.PermissionType.Readable);
        processPermissions(path, principal, blackboard.platform.contentsystem.manager.SecurityManager.PermissionType.Writeable);
        processPermissions(path, principal, blackboard.platform.contentsystem.manager.SecurityManager.PermissionType.Deletable);
        processPermissions(path, principal, blackboard.platform.contentsystem.manager.SecurityManager.PermissionType.Permissionable);
      }
      catch(Exception exc)
      {
        // Logged only at debug level, so a role that missed its grant is easy to miss in the logs.
        LogServiceFactory.getInstance().logDebug("failed updating principal:" + principal, exc);
        // even if there is an error - just proceed with the remaining roles
      }
    }
  }

  private void processPermissions(String location, String principal,
    blackboard.platform.contentsystem.manager.SecurityManager.PermissionType... perms)
    throws PersistenceException
  {
    // If getContext() throws, ctx stays null. The rollback in the finally block then throws, and
    // that exception is ignored.
    Context ctx = null;
    boolean contextCommitSucceed = false;
    try
    {
      ctx = BridelinContextUtil.getContext();

      // find entry
      FileSystemEntry fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(location, ctx);
      if(fse == null)
      {
        // A missing entry ends up wrapped in a PersistenceException by the catch below.
        // updateMoveACL logs it and moves on to the next role.
        throw new AccessControlException(AccessControlException.ENTRY_DOES_NOT_EXIST,
            "The entry " +  location + " does not exist.");
      }

      // see if we should also recurse
      boolean recurse = (fse instanceof FileSystemDirectory);

      // Permissions are only ever granted by this method, never revoked.
      boolean grant = true;
      AccessControlEntry ace = fse.getAccessControlEntry(principal);
      for (blackboard.platform.contentsystem.manager.SecurityManager.PermissionType perm : perms)
      {
        switch (perm)
        {
          case Readable:
            ace.setReadable(grant);
            if(recurse)
            {
              ((DirectoryAccessControlEntry)ace).setAccessControlEntry(true, Boolean.valueOf(grant), null, null, null,
                  Boolean.valueOf(grant), null, null, null);
            }
            break;
          case Writeable:
            ace.setWriteable(grant);
            if(recurse)
            {
              ((DirectoryAccessControlEntry)ace).setAccessControlEntry(true, null, Boolean.valueOf(grant), null, null,
                  null, Boolean.valueOf(grant), null, null);
            }
            break;
          case Permissionable:
            ace.setPermissionable(grant);
            if(recurse)
            {
              ((DirectoryAccessControlEntry)ace).setAccessControlEntry(true, null, null, null, Boolean.valueOf(grant),
                  null, null, null, Boolean.valueOf(grant));
            }
            break;
          case Deletable:
            ace.setDeleteable(grant);
            if(recurse)
            {
              ((DirectoryAccessControlEntry)ace).setAccessControlEntry(true, null, null, Boolean.valueOf(grant), null,
                  null, null, Boolean.valueOf(grant), null);
            }
            break;
        }
      }

      ctx.commitContext();
      contextCommitSucceed = true;
    }
    catch(Exception e)
    {
      throw new PersistenceException(e);
    }
    finally
    {
      // Rollback runs on every path that did not reach a successful commit, including failures
      // before the loop.
      if(!contextCommitSucceed)
      {
        try
        {
          ctx.rollbackContext();
        }
        catch(Exception exc)
        {
          // rollback failures are ignored
        }
      }
    }
  }

  /**
   * This utility method loads a list of the files remaining in the course directory. This is
   * generally used to create a report of the files that were not moved to the Content System.
   *
   * @return A list of file paths for files remaining in the course directory.
   * @throws blackboard.platform.filesystem.FileSystemException
   */
  protected List<String> getRemainingFiles() throws FileSystemException
  {
    List<String> result = new ArrayList<>();
    File courseDir = getCourseDir();
    String paths[] = FileUtilEx.getDeepDirectoryListing(courseDir,
        new FileUtilEx.NoDirsFileFilter());

    for(String path : paths)
    {
      String relPath = FileUtil.getRelativePathName(courseDir, new File(path));
      // Excludes the archive subtree. createFileReport has already created its report there before
      // this runs, so the report never lists itself as an unmoved file.
      if (!relPath.startsWith("archive" + File.separator))
      {
        result.add(relPath);
      }
    }

    return result;
  }

  /**
   * This utility method gets the course directory. 
   *
   * @return - File pointer to the course directory.
   */
  private File getCourseDir() throws FileSystemException
  {
      CourseFileManager courseFileMgr = (CourseFileManager)FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
      File result = courseFileMgr.getRootDirectory(_course);
    return result;
  }

  /**
   * Create a timestamped text file in the archive directory of the course and record the files
   * that have been moved to the Content System. Files that failed to move will be recorded as
   * well.
   *
   * @return The full URL of the report file.
   * @throws blackboard.platform.filesystem.FileSystemException
   * @throws java.io.IOException
   */
  public String createFileReport()
      throws FileSystemException, IOException
  {
    // get a location for the text file to write to
    String logName = REPORT_FILE_PREFIX + GeneralUtil.logFileTimeStamp() + ".txt";
    String relPath = "archive/" + logName;
    CourseFileManager courseFileMgr = (CourseFileManager)FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
    // The same "archive/" relative path is used for the file on disk and for the returned URL. The
    // file name looks like "MoveFiles_" + timestamp + ".txt".
    File archiveFile = new File(courseFileMgr.getRootDirectory(_course), relPath);

    // ensure there is a directory for the file to live in.
    FileUtil.makeDirs(archiveFile);

    BufferedWriter writer = null;
    try
    {
      // FileWriter replaces any existing file with the same name.
      writer = new BufferedWriter(new FileWriter(archiveFile));

      recordFilesMovedToCourseFiles(writer);
      // A separator follows a section only when that section wrote something, so empty sections
      // leave no blank lines.
      if (filesMovedToCourseFiles())
      {
        writeSectionSeparator(writer);
      }

      recordFilesMovedToPrivateStorage(writer);
      if(filesMovedToPrivateDoc())
      {
        writeSectionSeparator(writer);
      }

      recordNotMovedFiles(writer);
    }
    finally
    {
      // The writer is closed even if writing fails. Any exception still propagates to the caller.
      IOUtil.silentClose(writer);
    }

    return UrlUtil.calculateFullUrl(courseFileMgr.getWebRootDirectory(_course) + relPath);
  }

  private boolean filesMovedToCourseFiles()
  {
    return null != _courseFilesIdMap && _courseFilesIdMap.size() > 0;
  }

  private boolean filesMovedToPrivateDoc()
  {
    return CollectionUtils.notEmpty(_movedPrivateFiles);
  }

  private void writeSectionSeparator(BufferedWriter writer) throws IOException
  {
    writer.newLine();
    writer.newLine();
  }

  /**
   * This utility method writes a list of files that were moved out of the course file system
   * into Content System courses files to the provided writer.
   *
   * @param writer A writer pointing to the location the list is to be recorded to.
   * @throws IOException
   */
  private void recordFilesMovedToCourseFiles(BufferedWriter writer)
      throws IOException
  {
    //If no files moved to Course Files folder, get out
    //
    if (!filesMovedToCourseFiles())
    {
      return;
    }

    BbResourceBundle csExtractorBundle = BundleManagerFactory.getInstance().getBundle("cs_extractor");
    BbResourceBundle csCommonBundle = BundleManagerFactory.getInstance().getBundle("cs_common");

    // write a heading
    writer.write(csExtractorBundle.getString("moveutility.log.moved.coursefiles.heading",
        new String[]
        {
            getCourseOrOrgLabel(), _course.getCourseId()
        }));
    writeSectionSeparator(writer);

    // Displayed paths start at the courses/1 directory.
    String localPathStartToken = File.separatorChar + "courses" + File.separatorChar + "1" + File.separatorChar;

    // Only keys of the form "@@SRC_TRT@@<size>@@SRC_TRT@@<local full path>" produce a row, with
    // the map value as the Content System target. Other keys count toward
    // filesMovedToCourseFiles(), so the heading can be written with no rows under it.
    for (Map.Entry<String, String> entry : _courseFilesIdMap.entrySet())
    {
      try
      {
        String key = entry.getKey();
        if (key.startsWith("@@SRC_TRT@@"))
        {
          // The key starts with the marker, so tokens[0] is whatever precedes it and is ignored.
          // Index 1 is the size and index 2 the local path.
          String[] tokens = key.split("@@SRC_TRT@@");
          if (tokens.length > 0)
          {
            String size = tokens[1];
            String localFullPath = tokens[2];
            int indexOfLocalPath = localFullPath.indexOf(localPathStartToken);
            // If the path lacks the token, indexOf gives -1 and substring throws. The catch below
            // then drops just this row. For example, with "/" as separator,
            // "/usr/data/courses/1/ABC/a.txt" is shown as "/courses/1/ABC/a.txt".
            String localPath = localFullPath.substring(indexOfLocalPath); // start the display with courses/1

            String targetPath = entry.getValue();

            StringBuilder rowOutput = new StringBuilder(localPath);
            rowOutput.append(" (" + csCommonBundle.getString("SIZE_BYTES", size) + ")");// file size
            rowOutput.append(" " +  csExtractorBundle.getString("moveutility.log.moved.dotdotdot", targetPath));

            // write the Content System path for the file
            writer.write(rowOutput.toString());

            // add management lines
            writeSectionSeparator(writer);
          }
        }
      }
      catch(Exception e)
      {
        // Something went wrong in processing an attempt to log these details. Don't throw an exception, just log the
        // error. The error should not affect the way the user uses the tool.
        LogServiceFactory.getInstance().logDebug("failed logging files moved to Course Files", e);
      }
    }
  }

  /**
   * This utility method writes a list of files that were moved out of the course file system
   * into private storage to the provided writer.
   *
   * @param writer A writer pointing to the location the list is to be recorded to.
   * @throws IOException
   */
  private void recordFilesMovedToPrivateStorage(BufferedWriter writer)
      throws IOException
  {
    //If no files moved to private storage folder, get out
    //
    if (!filesMovedToPrivateDoc())
    {
      return;
    }

    BbResourceBundle csExtractorBundle = BundleManagerFactory.getInstance().getBundle("cs_extractor");
    BbResourceBundle csCommonBundle = BundleManagerFactory.getInstance().getBundle("cs_common");

    // write a heading
    writer.write(csExtractorBundle.getString("moveutility.log.moved.protectedfiles.heading",
        new String[]
        {
            getCourseOrOrgLabel(), _course.getCourseId()
        }));
    writeSectionSeparator(writer);

    // Displayed paths start at the courses/1 directory.
    String localPathStartToken = File.separatorChar + "courses" + File.separatorChar + "1" + File.separatorChar;

    for (MovedPrivateFile movedPrivateFile : _movedPrivateFiles)
    {
      try
      {
        String size = movedPrivateFile.getSize();
        String localFullPath = movedPrivateFile.getOriginalLocation();
        int indexOfLocalPath = localFullPath.indexOf(localPathStartToken);
        // Same display trimming as for Course Files. A path without "courses/1" throws here and
        // only this entry is skipped.
        String localPath = localFullPath.substring(indexOfLocalPath); // start the display with courses/1

        String targetPath = movedPrivateFile.getNewLocation();

        StringBuilder rowOutput = new StringBuilder(localPath);
        rowOutput.append(" (" + csCommonBundle.getString("SIZE_BYTES", size) + ")");// file size
        rowOutput.append(" " + csExtractorBundle.getString("moveutility.log.moved.dotdotdot", targetPath));

        // write the Content System path for the file
        writer.write(rowOutput.toString());

        // add management lines
        writeSectionSeparator(writer);
      }
      catch (Exception e)
      {
        // Something went wrong in processing an attempt to log these details. Don't throw an exception, just log the
        // error. The error should not affect the way the user uses the tool.
        LogServiceFactory.getInstance().logDebug("failed logging files moved to protected storage", e);
      }
    }
  }

  /**
   * This utility method writes a list of files that were not moved out of the course file system
   * to the provided writer.
   *
   * @param writer A writer pointing to the location the list is to be recorded to.
   * @throws IOException
   * @throws blackboard.platform.filesystem.FileSystemException
   */
  private void recordNotMovedFiles(BufferedWriter writer)
      throws IOException, FileSystemException
  {
    //if there are no files not moved, no need to write anything
    //
    List<String> remainingFiles = getRemainingFiles();
    if (CollectionUtils.isEmpty(remainingFiles))
    {
      return;
    }

    BbResourceBundle csExtractorBundle = BundleManagerFactory.getInstance().getBundle("cs_extractor");
    BbResourceBundle csCommonBundle = BundleManagerFactory.getInstance().getBundle("cs_common");
    File courseDir = getCourseDir();

    // write a heading
    writer.write(csExtractorBundle.getString("moveutility.log.notmoved.heading",
        new String[]
        {
            getCourseOrOrgLabel(), _course.getCourseId()
        }));
    writeSectionSeparator(writer);

    // write each file to log    
    for(String remainFile : remainingFiles)
    {
      String fileName     = FileUtil.getFileName(remainFile);
      // The decoded name is appended only when decoding changes it. Unchanged names appear once.
      String decodedFileName = FileUtil.decodeFileName(fileName);

      StringBuilder rowOutput = new StringBuilder(remainFile);

      // add decoded filename when different from stored filename
      if (false == StringUtil.isEqual(fileName, decodedFileName))
      {
        rowOutput.append(csExtractorBundle.getString("moveutility.log.decodedFileName", decodedFileName));
      }

      // file size
      long bytes = FileUtil.size(new File(courseDir, remainFile));
      rowOutput.append(" (" + csCommonBundle.getString("SIZE_BYTES", String.valueOf(bytes)) + ")");
      writer.write(rowOutput.toString());

      // add management lines
      writeSectionSeparator(writer);
    }
  }

  /**
   * Helper method that returns the labels for an organization or a course, depending on the
   * course type.
   *
   * @return A label for the source course.
   */
  private String getCourseOrOrgLabel()
  {
    BbResourceBundle courseBundle = BundleManagerFactory.getInstance().getBundle("course");
    // The label key depends only on whether the course is an organization.
    String key = (_course.isOrganization() ? "service.level.C" : "service.level.F");
    return courseBundle.getString(key);
  }

  public boolean wasDiskQuotaErrorThrown()
  {
    return _diskQuotaError ;
  }

  /**
   * This flag is never cleared once set. It lasts for the life of this mover.
   */
  protected void setDiskQuotaErrorThrown()
  {
    _diskQuotaError = true;
  }

  private boolean _diskQuotaError = false;

  /**
   * This holds one private-storage move for the report. All three values are stored as strings
   * exactly as addMovedPrivateFile received them.
   */
  private static class MovedPrivateFile
  {
    public MovedPrivateFile(String originalLocation, String newLocation, String size)
    {
      _originalLocation = originalLocation;
      _newLocation = newLocation;
      _size = size;
    }

    public String getNewLocation()
    {
      return _newLocation;
    }

    public String getSize()
    {
      return _size;
    }

    public String getOriginalLocation()
    {
      return _originalLocation;
    }

    public String _newLocation;
    public String _size;
    public String _originalLocation;
  }

  protected final Course _course;
  protected final String _csDir;
  protected final DocumentManagerEx _docMgrEx;
  /**
   * Filled outside this class. A status with no entry yields null when the results are registered.
   */
  protected final Map<CSResource.CSStatus, List<CSResource>> _csLinkStatusMap;

  // Filled by the file movers; maps moved course files to their new locations in Course Files.
  private Map<String,String> _courseFilesIdMap = new HashMap<>();
  private List<MovedPrivateFile> _movedPrivateFiles = new ArrayList<>();
}

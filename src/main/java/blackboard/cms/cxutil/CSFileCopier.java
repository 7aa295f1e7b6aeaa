package blackboard.cms.cxutil;

import blackboard.admin.cxutil.CSResource;
import blackboard.admin.cxutil.CSResultSet;
import blackboard.admin.persist.course.CloneConfig;
import blackboard.cms.artifact.ArtifactManager;
import blackboard.cms.metadata.MetadataManager;
import blackboard.cms.metadata.MetadataManagerFactory;
import blackboard.cms.metadata.BridelinMetadata;
import blackboard.cms.mover.EmbeddedLinkMatcher;
import blackboard.cms.platform.contentsystem.data.ContentSystemResourceURL;
import blackboard.cms.platform.contentsystem.manager.impl.CSResourceLinkDAO;
import blackboard.cms.bridelin.FileSystemEntryProcessor;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.ResourceURL;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.DiskQuotaException;
import blackboard.platform.filesystem.FailedToFindException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.CourseCollection;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainAdmin;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.util.ArtifactUtil;
import blackboard.util.StringUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.webui.BbWebuiUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSFileCopier
{
  /**
   * @summary Copy the course files on a course as part of the clone process.
   * @param contentSystemSourceHome - Location of the folder to be copied.
   * @param contentSystemHome - Location of target folder.
   * @param idMap - contains the file id map of source and target courses.
   * @param target - The destination course.
   * @param source - The source course.
   * @param cfg - The clone configuration (copying from the admin panel also enables override security).*/
  public static void copyCourseFiles(String contentSystemSourceHome,
                                     String contentSystemHome,
                                     Map<String, String> idMap,
                                     Course target,
                                     Course source,
                                     CloneConfig cfg) {
    Context ctx = null;
    // Computed before the try so the finally block knows whether the security manager has to be
    // restored.
    boolean canExplictlyOverrideToAdminContext = canExplictlyOverrideToAdminContext(cfg.isFromAdminPanel(), source);
    try
    {
      ctx = BridelinContextUtil.getContext();
      if(canExplictlyOverrideToAdminContext)
      {
        BridelinContextUtil.overrideSecurityManager(ctx);
      }
      
      FileSystemEntry fsf = null;

      try
      {
        fsf = BridelinFileSystemUtil.findFileSystemEntryByRequest(contentSystemSourceHome, ctx);
      } 
      catch(FailedToFindException e)
      {
        // The source folder doesn't always exist.
        LogServiceFactory.getInstance().logDebug("Course Files source folder doesn't exist: " + contentSystemSourceHome + ".  This folder is created after a user first accesses Course Files so this may just indicate the Source Course's Course Files folder was never used.");
        fsf = null;
      }
      
      if (fsf != null)
      {
        // Files directly in the source home give an empty relative folder in copyCSFile, so their
        // target path is the target home itself. Mapping the home to itself lets those files be
        // copied without calling copyCSDirectory.
        idMap.put(contentSystemHome, contentSystemHome);
        copyCSFilesAndFolders((FileSystemDirectory)fsf, 
                              BridelinUtil.removeExtraSlashes(contentSystemSourceHome), 
                              contentSystemHome, 
                              idMap, 
                              ctx, 
                              target, 
                              source,
                              cfg);
      }
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logError("An error occurred while copying Course Files to target folder: " + contentSystemHome, e);
    }
    finally
    {            
      BridelinContextUtil.releaseContext(ctx);
      // Restore only when the override was applied, which requires a context to have been
      // obtained.
      if(canExplictlyOverrideToAdminContext && ctx != null)
      {
        BridelinContextUtil.restoreSecurityManager(ctx);        
      }
    }
  }
  
  /**
   * @summary recursively copy the content system files and folders for the given source folder.
   * @param sourceCSDir - The source folder whose files and folders are to be copied.
   * @param rootSourceCSDir - The home directory of the source course.
   * @param rootTargetCSDir - The home directory of the target course.
   * @param idMap - Map of old entries to new entries.
   * @param ctx - The context.
   * @throws Exception
   */
  protected static void copyCSFilesAndFolders(FileSystemDirectory sourceCSDir, String rootSourceCSDir, String rootTargetCSDir, Map<String, String> idMap, Context ctx, Course target, Course source, CloneConfig cfg) 
    throws Exception
  {
    // An excluded folder ends the recursion here, so its whole subtree is skipped.
    if (!notExcluded(cfg.getExcludedCsFolderIds(), sourceCSDir)) { return; }    
    // A folder that is not marked for inclusion is still listed below, because a file inside it
    // may be registered on its own.
    if (markedForInclusion(cfg, source, sourceCSDir)) {
      String newCSDir = copyCSDirectory(rootTargetCSDir, sourceCSDir, rootSourceCSDir, idMap, target, cfg.getExcludedCsFolderIds());
      FileSystemEntry targetFse = BridelinFileSystemUtil.findFileSystemEntryByRequest(newCSDir, ctx);
      // Records source folder ID to target folder ID so later references to the folder resolve to
      // the copy.
      idMap.put(sourceCSDir.getEntryID(), targetFse.getEntryID());
    }

    // Files are handled as they are listed. Subfolders are queued with addDirectory and recursed
    // into from processDirectories.
    BridelinFileSystemUtil.processReadableDirectoryContents(sourceCSDir, ctx, false, new CSFileCopierFileSystemEntryProcessor(sourceCSDir.getName(), rootSourceCSDir, rootTargetCSDir, idMap, ctx, target, source, cfg));
  }
  
  
  private static class CSFileCopierFileSystemEntryProcessor extends FileSystemEntryProcessor
  {
    CSFileCopierFileSystemEntryProcessor(String source, String homeDir, String target, Map<String, String> idMap, Context ctx, Course tgtCourse, Course srcCourse, CloneConfig cfg)
    {
      super();
      _sourceCSDir = source;
      _homeDir = homeDir;
      _targetCSDir = target;
      _idMap = idMap;
      _ctx = ctx;
      _tgtCourse = tgtCourse;
      _srcCourse = srcCourse;
      _cfg = cfg;
    }

    public void process(FileSystemEntry entry) throws Exception
    {
      try{            
        if (entry instanceof FileSystemFile) {
          if (markedForInclusion(_cfg,_srcCourse, entry)) { copyCSFile((FileSystemFile)entry, _homeDir, _targetCSDir, _idMap, _ctx, _tgtCourse, _cfg.getExcludedCsFolderIds());}
        }else if (entry instanceof FileSystemDirectory) {
          addDirectory(entry);
        }
      }
      catch(Exception e)
      {
        // Per-entry failures are recorded and logged, not rethrown, so one bad entry does not stop
        // its siblings from being copied.
        handleException(e, entry.getName());
      }
    }
    
    public void processDirectories() throws Exception
    {
      FileSystemDirectory fsd = null;
      for (Iterator<String> dirsIter = _dirs.iterator(); dirsIter.hasNext();)
      {
        String dirName = dirsIter.next();
        // The directory is looked up by its queued name, before the try that records per-directory
        // failures.
        fsd = (FileSystemDirectory)BridelinFileSystemUtil.findFileSystemEntryByRequest(dirName, _ctx);
        try
        {
          //we copy imported content into the target course home cs dir
          if (dirName.contains("_ImportedContent_") &&
              FileSystemUtil.getParentFullName(dirName).equals(_homeDir))
          {
             copyCSFilesAndFolders(fsd, _homeDir, ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getHomeDirectory(_tgtCourse), _idMap, _ctx, _tgtCourse, _srcCourse, _cfg);
          }
          else
          {
            copyCSFilesAndFolders(fsd, _homeDir, _targetCSDir, _idMap, _ctx, _tgtCourse, _srcCourse, _cfg);
          }
        }
        catch(Exception e)
        {
          handleException(e, dirName);
        }
      }
    }
    
    /**
     * Only PersistenceException marks the clone as having warnings. A DiskQuotaException cause
     * gets the size-limit message, and any other exception is only logged.
     */
    private void handleException(Exception e, String name)
    {
      if(e instanceof PersistenceException)
      {
        _cfg.setHadWarnings(true);
        if(e.getCause() instanceof DiskQuotaException)
        {         
          _cfg.addWarningMessage("platform", "platform.queuetask.notify.message.course-copy.err.size-limit", new Object[] { name });
        }
        else
        {
          _cfg.addWarningMessage("platform", "platform.queuetask.notify.message.course-copy.err.database", new Object[] { name });
        }
      }
      LogServiceFactory.getInstance().logError("An error occurred while copying Content Collection entry: " + name +
          " to the target path: " + _sourceCSDir, e);
    }
    
    private String _sourceCSDir;
    private String _homeDir;
    private String _targetCSDir;
    private Map<String, String> _idMap;
    private Context _ctx;
    private Course _tgtCourse;
    private Course _srcCourse;
    private CloneConfig _cfg;
  }  
  
  /**
   * A null set excludes nothing. Entries are matched by entry ID, not by path.
   */
  private static boolean notExcluded(Set<String> excludeEntryIds, FileSystemEntry entry) {
    return excludeEntryIds == null || !excludeEntryIds.contains(entry.getEntryID());
  }
  
  /**
   * LINKS never copies and LINKS_AND_COURSE_FILES always copies. Every other option copies only
   * entries registered to the course, either directly or through an ancestor folder. If the check
   * fails, the entry is included.
   */
  private static boolean markedForInclusion(CloneConfig cfg, Course crs, FileSystemEntry entry) {
    Context ctx = null; 
    try {
      ctx = BridelinContextUtil.getContext();
      switch(cfg.getCloneOptions()) {
      // Although default is listed first, it only applies when neither case label below matches.
      default:
        if (isEntryRegistered(entry.getName(),crs.getId())) { 
          // If the current file was registered, then clone it.
          return true;
        }
        // check current file's parents for a registration.
        String parent = FileSystemUtil.getParentFullName(entry.getName());
        // For "/courses/C1/a/b.txt" this checks "/courses/C1/a", then "/courses/C1", then
        // "/courses", and stops before "/". The root itself is never checked.
        while (!StringUtil.isEqual("/", parent)) {
          if (isEntryRegistered(parent,crs.getId())) { 
            // If a parent entry was found in the registration, we must make sure to clone the file
            return true;
          }
          parent = FileSystemUtil.getParentFullName(parent);
        }
        return false;
      case LINKS:
        return false;
      case LINKS_AND_COURSE_FILES:
        return true;
      }
    } catch (Exception exc) {
      LogServiceFactory.getInstance().logError("Could not verify inclusion. Adding by default", exc);
      return true;
    } finally {
      // The context is released on every path, including the early returns inside the switch.
      BridelinContextUtil.releaseContext(ctx);      
    }
    
  }
  
  private static boolean isEntryRegistered(String entryName,Id courseId) throws Exception {
    CSResourceLinkDAO dao = new CSResourceLinkDAO();
    ContentSystemResourceURL url = new ContentSystemResourceURL(entryName);
    // A registration is found by course, permanent ID and version, all parsed from the entry name.
    return dao.existsByCourseIdAndResourceId(courseId, url.getPermanentId(), url.getVersion());
    
  }
  
  /**
   * @summary given a CS File, check to see if a target file needs to be made and copied to.
   * @param csFile - the Source File.
   * @param sourceCS - the source CS folder.
   * @param targetCS - the target CS folder in destination course.
   * @param idMap - a map between the source IDs and target IDs
   * @param ctx - the current context.
   * @param target - the target course.
   * @return the ID of the new file
   * @throws Exception
   */
  private static String copyCSFile(FileSystemFile csFile, String sourceCS, String targetCS, Map<String, String> idMap, Context ctx, Course target, Set<String> excludeEntryIds) throws Exception {
    // Returns null when the file is excluded, lies outside sourceCS, or has no resolvable target
    // folder. An already mapped file returns its existing ID and is not copied again.
    String newId = null; 
    
    if(notExcluded(excludeEntryIds, csFile)){
      newId = idMap.get(csFile.getEntryID());
      if(StringUtil.isEmpty(newId))
      {
        String filePathName = FileSystemUtil.getParentFullName(csFile.getName());
        if(filePathName.startsWith(sourceCS))
        {
          targetCS = BridelinUtil.removeExtraSlashes(targetCS);          
          
          // Find the folder containing the current file.
          String csDirToCopy = filePathName.replaceFirst(sourceCS, "");
          String targetPath = targetCS + csDirToCopy;
          
          // idMap holds two kinds of keys: source entry IDs mapped to target IDs, and target
          // folder paths mapped to the actual target folder. Here it is looked up by target path.
          String actualPath = idMap.get(targetPath);
          
          if(StringUtil.isEmpty(actualPath))
          {
            // The containing folder hasn't been copied yet, so copy it first.
            FileSystemEntry sourceCSDir = CSFileRestorer.getFileSystemEntryByPath(filePathName, ctx);
            // The containing folder has not been mapped yet, so it and any missing parents are
            // created first.
            actualPath = copyCSDirectory(targetCS, (FileSystemDirectory)sourceCSDir, sourceCS, idMap, target, excludeEntryIds);
          }
                  
          if(StringUtil.notEmpty(actualPath))
          {
            // Copy the file from the source location to our found/created path.
            String bridelinIdUrl = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().copy(csFile.getName(), actualPath, IDocumentManager.DuplicateFileHandling.Rename);
            
            // Map the ids.
            ResourceURL url = ContentSystemServiceExFactory.getInstance().getNavigationManager().parseResourceLocation(bridelinIdUrl);
            newId = url.getPermanentId();
            // Mapping the source ID to the new ID lets later references to the same file reuse
            // this copy.
            idMap.put(csFile.getEntryID(), newId);
          }
        }
      }
    }
    
    return newId;
  } 
  
  /**
   * @summary given a CS Directory, copy it over to the target course
   * @param targetCSPath - the target CS folder in destination course.
   * @param sourceCSDir - The Source CS Directory
   * @param homeDir - The source course's home CS folder
   * @param idMap - a map between the source IDs and target IDs
   * @param tgtCourse - the target course.
   * @return the path of the target directory
   * @throws Exception
   */
  private static String copyCSDirectory(String targetCSPath, FileSystemDirectory sourceCSDir, String homeDir, Map<String, String> idMap, Course tgtCourse, Set<String> excludeEntryIds) throws Exception {    
    // Returns null when the folder is excluded or no target folder could be resolved.
    String newDir = null;
    
    if(notExcluded(excludeEntryIds, sourceCSDir)){
      String csDirName = sourceCSDir.getName();        

      // If we are copying the root folder, set a new directory as the root folder.
      if(csDirName.equals(homeDir))
      {
        newDir = targetCSPath;
      }
      // It's a sub-directory that needs to be copied over.
      else {
        Context ctx = null;
        try{
          ctx = BridelinContextUtil.getContext();
          
          // Remove the common home folder from the original path.
          String csDirToCopy = csDirName.replaceFirst(homeDir, "");
          String parentDir = homeDir;
          String[] subFolders = csDirToCopy.split("/");
          if(subFolders != null && subFolders.length > 0)
          {
            String currentSourceFolder = parentDir;
            String currentTargetFolder = targetCSPath;
            
            // Walk down the sub-folders, creating any target folder that isn't mapped yet.
            for(String subFolder : subFolders)
            {
              if(StringUtil.notEmpty(subFolder))
              {
                // The source folder path.
                currentSourceFolder += "/" + subFolder;            
                
                // The target folder path so far.
                String folderPathSoFar = currentTargetFolder + "/" + subFolder;
                
                // Associated target path for current folder, if it exists.
                newDir = idMap.get(folderPathSoFar);
                
                if(StringUtil.isEmpty(newDir))
                {
                  FileSystemEntry currentDir = BridelinFileSystemUtil.findFileSystemEntryByRequest(currentSourceFolder, ctx);
                  if(currentDir instanceof FileSystemDirectory)
                  {
                    // Copy the folder using the source folder's ID.
                    newDir = CSFileRestorer.getInstance(tgtCourse.getCourseId()).importDirectory(currentTargetFolder.toString(), subFolder, subFolder, currentDir.getEntryID(), idMap, false);            
                    currentTargetFolder = newDir;
                  }
                }
                else
                {
                  // Use the existing target folder for the next iteration's child folder.
                  currentTargetFolder = newDir;
                }
              }
            }
          }
          
          //get the FileSystemEntry that is the target CS Directory
          FileSystemEntry targetCSDir = CSFileRestorer.getFileSystemEntryByPath(newDir, ctx);
          
          MetadataManager metadataManager = MetadataManagerFactory.getInstance();          
          BridelinMetadata metadata = metadataManager.load(sourceCSDir);
          metadataManager.save(metadata, targetCSDir);
        }
        catch(Exception e)
        {
          LogServiceFactory.getInstance().logError("An error occurred while copying Content Collection directory: " + csDirName + " or its metadata to the target path: " + targetCSPath, e);
        }
        finally
        {
          BridelinContextUtil.releaseContext(ctx);
        }
      }
    }
    return newDir;
  }

  public static String copyCSFileById(String bridelinId, String homeDir, String csDir, Course targetCourse, Course srcCourse, boolean copyFiles, Map<String, String> idMap, String attachedResourceName, CSResultSet resultSet, boolean linkedToCourse, boolean isCopyFromAdminPanel, Set<String> excludeEntryIds) throws Exception
  {
    String newId = null;
    boolean copied = false;
    // An empty ID returns null without touching the content system.
    if(StringUtil.notEmpty(bridelinId))
    {
      newId = idMap.get(bridelinId);                
      CSResource.CSStatus status = CSResource.CSStatus.Succeeded;
      FileSystemEntry entry = null;
      Context ctx = null;     
      
      boolean canExplictlyOverrideToAdminContext = canExplictlyOverrideToAdminContext(isCopyFromAdminPanel, srcCourse);
      try
      {
        ctx = BridelinContextUtil.getContext();
        
        if(canExplictlyOverrideToAdminContext)
        {
          BridelinContextUtil.overrideSecurityManager(ctx);
        }
        
        // An ID that is already mapped is returned as is, and entry stays null.
        if(StringUtil.isEmpty(newId))
        {
          // Get resource by xid, and copy over the appropriate file(s) if possible.
          entry = CSFileRestorer.getFileSystemEntryByPath(BbWebuiUtil.getBridelinIdUrl(bridelinId), ctx);
          // Only entries under the source home are copied, and only when copyFiles is set.
          if(entry != null && copyFiles && entry.getName().startsWith(homeDir))
          {
            if(entry instanceof FileSystemFile)
            {
              newId = copyCSFile((FileSystemFile)entry, BridelinUtil.removeExtraSlashes(homeDir), csDir, idMap, ctx, targetCourse, excludeEntryIds);
            }
            else if(entry instanceof FileSystemDirectory)
            {
              String newDir = copyCSDirectory(csDir, (FileSystemDirectory)entry, BridelinUtil.removeExtraSlashes(homeDir), idMap, targetCourse, excludeEntryIds);
              
              if(StringUtil.notEmpty(newDir))
              {
                // Gets resource by its path and sets the associated new id.
                FileSystemEntry targetCSDir = CSFileRestorer.getFileSystemEntryByPath(newDir, ctx);
                newId = targetCSDir.getEntryID();
              }
            }
          }
        }
        
        // In case a problem occurred, reference the old file.
        if(StringUtil.isEmpty(newId))
        {
          // Falling back to the source ID keeps the reference pointing at the original, and copied
          // stays false.
          newId = bridelinId;
        }
        else
        {
          copied = true;
        }        
        
        // Status is refined only for uncopied links to the course. A missing entry becomes
        // FileNotFound, and an entry without permission becomes InsufficientPermission.
        if(linkedToCourse && ! copied)
        {
          if(entry != null && !ctx.isEntryPermissionable(entry))
          {
            status = CSResource.CSStatus.InsufficientPermission;
          }
          // The entry is null because it doesn't exist in the content-system
          else if(entry == null)
          {
            status = CSResource.CSStatus.FileNotFound;
          }
        }
        
        if(resultSet != null)
        {
          resultSet.addCSResource(newId, attachedResourceName, status);
        }
      }
      catch(Exception e)
      {
        status = CSResource.CSStatus.OtherException;
        LogServiceFactory.getInstance().logError("An error occurred while copying Course File with id: " + bridelinId + " from source course with id: " + srcCourse.getCourseId() + " to the target path: " + csDir + " in destination course with id: " + targetCourse.getCourseId(), e);
        // After logging, the exception is rethrown, so no resource is added to resultSet for this
        // ID.
        throw e;
      }
      finally
      {
          BridelinContextUtil.releaseContext(ctx);
          if(canExplictlyOverrideToAdminContext && ctx != null)
          {
            BridelinContextUtil.restoreSecurityManager(ctx);        
          }
      }
    }
    
    return newId;
  }
    
  public static void updateLinkedFiles(String body, String htmlPathBase, String rname, CSResultSet resultSet)
  {
    List<String> xids = EmbeddedLinkMatcher.getEmbeddedFilesAsXID(body, htmlPathBase);
    for(String xid : xids)
    {
      // Every embedded file is reported as Succeeded. Nothing is copied or checked here.
      resultSet.addCSResource(xid, rname, CSResource.CSStatus.Succeeded);
    }
  }

  /**
   * @summary Update Bridelin File ID URLs in the target course's VTBE instances with the appropriate file IDs
   * according to the source and target course file location.  If the resource is not yet copied, then we have to 
   * copy it over.
   * 
   * @param  bridelinIdUrl    the Bridelin Id url of the entry to be copied
   * @param  homeDir        the source course's home content system directory
   * @param  csDir          the target course's content system directory
   * @param  targetCourse   the target course
   * @param  srcCourse      the source course
   * @param  idMap          a map between the source IDs and target IDs
   * @return                the new Id url
   * @throws Exception
   */
  public static String copyCSFileByBridelinIdUrl(String bridelinIdUrl, String homeDir, String csDir, Course targetCourse, Course srcCourse, boolean copyFiles, Map<String, String> idMap, String attachedResourceName, CSResultSet resultSet, boolean linkedToCourse, boolean isCopyFromAdminPanel, Set<String> excludeEntryIds) throws Exception
  {         
    // Normalized to a file name before parsing so that parseResourceLocation can extract the
    // permanent ID.
    bridelinIdUrl = CSFileRestorer.getCSFileName(bridelinIdUrl);
    
    ResourceURL url = ContentSystemServiceExFactory.getInstance().getNavigationManager().parseResourceLocation(bridelinIdUrl);
    String oldId = url.getPermanentId();
    String newId = copyCSFileById(oldId, homeDir, csDir, targetCourse, srcCourse, copyFiles, idMap, attachedResourceName, resultSet, linkedToCourse, isCopyFromAdminPanel, excludeEntryIds);
    
    // This is empty only when the parsed permanent ID was empty, because copyCSFileById otherwise
    // falls back to the old ID.
    if(StringUtil.isEmpty(newId))
    {
      return null;
    }
       
    return BbWebuiUtil.getBridelinIdUrl(newId);
  }
  
  /**
   * @summary Parse VTBE text, while copying any new CS files over.
   *
   * @param  vtbeStr     the VTBE data with xid references
   * @param  homeDir     the source course's home content system directory
   * @param  csDir       the target course's content system directory
   * @param  targetCourse the target course
   * @param  srcCourse    the source course
   * @param  idMap       a map between the source IDs and target IDs
   * @return the new VTBE text
   *
   * @throws Exception
   */
  public static String parseVTBEText(String vtbeStr, String homeDir, String csDir, Course targetCourse, Course srcCourse, boolean copyFiles, Map<String, String> idMap, CSResultSet resultSet, boolean linkedToCourse, boolean isCopyFromAdminPanel, Set<String> excludeEntryIds) throws Exception
  {   
    // Normalized once here, because copyCSFileById compares entry names against homeDir with
    // startsWith.
    homeDir = BridelinUtil.removeExtraSlashes(homeDir);
    if(vtbeStr.indexOf("@X@artifact_") == -1)
    {
      //no tool artifact token: parse the WebDAV links
      vtbeStr = parseWebDavVTBEText(vtbeStr, homeDir, csDir, targetCourse, srcCourse, copyFiles, idMap, resultSet, linkedToCourse, isCopyFromAdminPanel, excludeEntryIds);
      //the logic above may miss some legacy artifacts, so always parse again using the legacy logic.
      vtbeStr = parseLegacyEmbeddedArtifactVTBEText(null, vtbeStr, homeDir, csDir, targetCourse, srcCourse, copyFiles, idMap, resultSet, linkedToCourse, isCopyFromAdminPanel, excludeEntryIds);
    }
    else //may be new artifacts with content of its own (parse again for new artifact id, then content)
    {
      vtbeStr = parseArtifactVTBEText(vtbeStr, homeDir, csDir, targetCourse, srcCourse, copyFiles, idMap, resultSet, linkedToCourse, isCopyFromAdminPanel, excludeEntryIds);
    }
    
    return vtbeStr;
  }
  
  /**
   * @summary Parse VTBE text, while copying any new CS files over.
   *
   * @param  vtbeStr      the VTBE data with xid references
   * @param  homeDir      the source course's home content system directory
   * @param  csDir        the target course's content system directory
   * @param  targetCourse the target course
   * @param  srcCourse    the source course
   * @param  copyFiles    boolean to determine whether or not we want to copy file/folder resources over.
   * @param  idMap         a map between the source IDs and target IDs
   * @return the new VTBE text
   */
  private static String parseWebDavVTBEText(String vtbeStr, final String homeDir, final String csDir, final Course targetCourse, final Course srcCourse, final boolean copyFiles, final Map<String, String> idMap, final CSResultSet resultSet, final boolean linkedToCourse, final boolean isCopyFromAdminPanel, final Set<String> excludeEntryIds)
  {
    VTBEParserUtil.ParserCallback callback = new VTBEParserUtil.ParserCallback()
    {
      public String call(String oldId) throws Exception
      {
        return copyCSFileById(oldId, homeDir, csDir, targetCourse, srcCourse, copyFiles, idMap, null, resultSet, linkedToCourse, isCopyFromAdminPanel, excludeEntryIds);          
      }
    };
    
    return VTBEParserUtil.parseWebDavVTBEText(vtbeStr, callback);
  }
  
  /**
   * @summary Parse VTBE text, while copying any new CS files over.
   *
   * @param  vtbeStr     the VTBE data with xid references
   * @param  homeDir     the source course's home content system directory
   * @param  csDir       the target course's content system directory
   * @param  targetCourse the target course
   * @param  srcCourse    the source course
   * @param  idMap       a map between the source IDs and target IDs
   * @return the new VTBE text
   *
   * @throws Exception
   */
  private static String parseArtifactVTBEText(String vtbeStr, String homeDir, String csDir, Course targetCourse, Course srcCourse, boolean copyFiles, Map<String, String> idMap, CSResultSet resultSet, boolean linkedToCourse, boolean isCopyFromAdminPanel, Set<String> excludeEntryIds) throws Exception
  { 
    if(StringUtil.notEmpty(vtbeStr) && vtbeStr.indexOf("@X@artifact_") >= 0)
    {
      StringBuffer output = new StringBuffer();
      Matcher matcher = ArtifactManager.TOOLS_ARTIFACT_PATTERN.matcher(vtbeStr);
      while(matcher.find())
      {
        String bridelinToken = matcher.group(0);
        String oldId = matcher.group(1);
        
        String newId = null;
        Context ctx = null;
        String artifactContent = null;
        FileSystemEntry entry = null;
        
        try
        {
          // A copy failure is ignored. newId stays null, and the token is written back unchanged.
          newId = copyCSFileById(oldId, homeDir, csDir, targetCourse, srcCourse, copyFiles, idMap, null, resultSet, linkedToCourse, isCopyFromAdminPanel, excludeEntryIds);
        }
        catch(Exception e)
        {}
        
        try
        {
          ctx = BridelinContextUtil.getContext();
          
          if(StringUtil.notEmpty(newId))
          {
            entry = BridelinFileSystemUtil.findFileSystemEntryByRequest(newId, ctx);
            
            // Only entries that need parsing have their content read, and links inside that
            // content are copied with a null resultSet, so they are not reported.
            if(CSFileRestorer.needsParsing(entry))
            {
              artifactContent = CSFileRestorer.getContentOfFileSystemEntry(entry, ctx);
            }
            
            if(StringUtil.notEmpty(artifactContent))
            {
              //parse the artifact's own content for links to copy
              String parsedArtifactContent = parseWebDavVTBEText(artifactContent, homeDir, csDir, targetCourse, srcCourse, copyFiles, idMap, null, linkedToCourse, isCopyFromAdminPanel, excludeEntryIds);
              //the above *should* handle most legacy artifact content.  When in doubt, we can parse (again) under legacy context:
              parsedArtifactContent = parseLegacyEmbeddedArtifactVTBEText(ctx, parsedArtifactContent, homeDir, csDir, targetCourse, srcCourse, copyFiles, idMap, null, linkedToCourse, isCopyFromAdminPanel, excludeEntryIds);
              
              //replace the content of this artifact under the storageServer
              if(StringUtil.isEqual(oldId, newId) == false)
              {
                CSFileRestorer.updateCSFile(parsedArtifactContent, entry.getName());
              }
            }
          
            if(StringUtil.isEqual(oldId, newId) == false)
            {
              // Pattern.quote makes the ID match literally, and quoteReplacement keeps "$" or "\"
              // in the new ID literal in replaceFirst.
              String escapedOldId = Pattern.quote(oldId); //escaped for replaceFirst
              String escapedNewId = Matcher.quoteReplacement(newId); //un-escaped for appendReplacement
              
              bridelinToken = bridelinToken.replaceFirst(escapedOldId, escapedNewId);
            }
          }
          
          matcher.appendReplacement(output, bridelinToken);
        }
        finally
        {
          BridelinContextUtil.releaseContext(ctx);
        }
      }
      
      matcher.appendTail(output);
      vtbeStr = output.toString();
    }

    return vtbeStr;
  }
  
  /**
   * @summary Parse VTBE text, while copying any new CS files over.
   *
   * @param  ctx         the context to use, or null to obtain one here
   * @param  vtbeStr     the VTBE data with xid references
   * @param  homeDir     the source course's home content system directory
   * @param  csDir       the target course's content system directory
   * @param  targetCourse the target course
   * @param  srcCourse    the source course
   * @param  idMap       a map between the source IDs and target IDs
   * @return the new VTBE text
   *
   * @throws Exception
   */
  private static String parseLegacyEmbeddedArtifactVTBEText(Context ctx, String vtbeStr, String homeDir, String csDir, Course targetCourse, Course srcCourse, boolean copyFiles, Map<String, String> idMap, CSResultSet resultSet, boolean linkedToCourse, boolean isCopyFromAdminPanel, Set<String> excludeEntryIds) throws Exception
  {      
    // Null or empty input returns an empty string, not null.
    if(StringUtil.isEmpty(vtbeStr))
    {
      return "";
    }

    StringBuffer output = new StringBuffer();
    
    //Nothing to do without embedded artifact links
    if(vtbeStr.contains("artifact_") == false)
    {
      return vtbeStr;
    }

    //only release the context if it was obtained here
    boolean iOwnContext = false;
    try
    {
      if(null==ctx)   {
        iOwnContext = true;
        ctx = BridelinContextUtil.getContext();
      }

      Matcher matcher = ArtifactUtil.ARTIFACT_90_ID_PATTERN.matcher(vtbeStr);
      while(matcher.find())
      {
        try
        {
          String bridelinToken = matcher.group(0);
          String oldId = matcher.group(2);
          
          String bridelinIdUrl = null;
          String newId = copyCSFileById(oldId, homeDir, csDir, targetCourse, srcCourse, copyFiles, idMap, null, resultSet, linkedToCourse, isCopyFromAdminPanel, excludeEntryIds);

          if(StringUtil.notEmpty(newId))
          {
            bridelinIdUrl = BbWebuiUtil.getBridelinIdUrl(newId);   
            FileSystemEntry entry = CSFileRestorer.getFileSystemEntryByPath(bridelinIdUrl, ctx);
            String newLink = CSFileRestorer.getEmbeddedArtifactLink(entry);
            
            String escapedOldLink = Pattern.quote(bridelinToken); //escaped for replaceFirst
            String escapedNewLink = Matcher.quoteReplacement(newLink); //un-escaped for appendReplacement
            
            // The quoted whole token is matched against itself, so the result is simply newLink.
            // For example, a token "X" becomes the link returned for the copied entry.
            bridelinToken = matcher.group(0).replaceFirst(escapedOldLink, escapedNewLink);
          }
          
          // quoteReplacement keeps any "$" or "\" in the new link literal instead of letting
          // appendReplacement read them as group references.
          matcher.appendReplacement(output, Matcher.quoteReplacement(bridelinToken));
        }
        catch(Exception exc)
        {
          // If something goes wrong, use the original link.
        }
      }
      matcher.appendTail(output);
      return output.toString();
    }
    finally
    {
      if(iOwnContext)
      {
        BridelinContextUtil.releaseContext(ctx);
      }
    }
  }
  
  /**
   * Copies from the admin panel always override security. Otherwise the override requires the
   * current user to be a domain admin over the source course.
   */
  public static boolean canExplictlyOverrideToAdminContext(boolean isCopyFromAdminPanel, Course sourceCourse)
  {
    return isCopyFromAdminPanel || isCurrentUserDomainAdminForCourse(sourceCourse);
  }

  /**
   * Any failure while checking is logged as a warning and treated as not an admin.
   */
  private static boolean isCurrentUserDomainAdminForCourse(Course sourceCourse)
  {
    boolean isCurrentUserDomainAdminForCourse = false;
    try
    {
      blackboard.platform.context.Context bbCtx = ContextManagerFactory.getInstance().getContext();
      List<DomainAdmin> adminRoles = DomainManagerFactory.getInstance().getUserDomainAdmins(bbCtx.getUser().getId());
      for(DomainAdmin adminRole : adminRoles)
      {
        Domain domain = DomainManagerFactory.getInstance().getDomain(adminRole.getDomainId().toExternalString());
        if(courseOrOrgBelongsToDomain(sourceCourse, domain))
        {
          isCurrentUserDomainAdminForCourse = true;
          break;
        }
      }
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logWarning("Failed to determine if user is Domain Admin", e);
    }
    
    return isCurrentUserDomainAdminForCourse;
  }

  private static boolean courseOrOrgBelongsToDomain(Course sourceCourse, Domain domain)
      throws PersistenceException
  {
    boolean courseBelongsToDomain = false;
    // Organizations are checked against the domain's organization collection and courses against
    // its course collection. A null collection means the course does not belong, and courses are
    // compared by Id.
    CourseCollection courseOrOrgCollection = sourceCourse.isOrganization() ? domain.getOrgCollection() : domain.getCourseCollection();
    if(courseOrOrgCollection != null)
    {
      List<Course> courses = courseOrOrgCollection.getCollectedCourses();
      Id sourceCourseId = sourceCourse.getId();
      for(Course course : courses)
      {
        if(course.getId().equals(sourceCourseId))
        {
          courseBelongsToDomain = true;
          break;
        }
      }
    }

    return courseBelongsToDomain;
  }
}

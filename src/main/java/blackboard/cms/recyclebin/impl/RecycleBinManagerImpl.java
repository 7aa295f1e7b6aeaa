/*
 * Manages recycle bins, which are trash-can directories in the document store: emptying them,
 * listing them, switching them on or off for a content area and setting their quotas. Public
 * status and quota requests either become queued tasks, with the area's setting marked pending
 * first, or are applied at once under an admin context. In the direct path the security manager is
 * overridden, changes are committed, and the finally block releases the context and restores the
 * security manager. A trash can's path is its parent path plus "/" plus the configured recycle bin
 * name; directories are pointed at it with changeTrashcan, and an empty path switches it off.
 * setRecycleBinQuota is the shared step that creates a missing trash can through createTrashcan
 * and sizes its quota against the parent's.
 */
package blackboard.cms.recyclebin.impl;

import blackboard.cms.recyclebin.QueuedActivationOperation;
import blackboard.cms.recyclebin.RecycleBinManager;
import blackboard.cms.recyclebin.RecycleBinSetting;
import blackboard.cms.recyclebin.UpdateRecycleBinQuotaOperation;
import blackboard.cms.util.PermissionUtil;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.cms.bridelin.impl.BlackboardCourseGroup;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.StringUtil;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class RecycleBinManagerImpl implements RecycleBinManager
{
  /**
   * Empties the trash can's contents first, then looks up the trash can directory itself and
   * deletes it only when it exists and the context allows deletion.
   */
  public void empty(FileSystemDirectory dir, Context context) throws Exception
  {
    FileSystem.emptyTrashcan(dir, context);
    FileSystemEntry deleteTrashcan = FileSystem.findEntry(dir.getVirtualServer(), dir.getTrashcanPath(), true, context);
    if(deleteTrashcan != null && context.isEntryDeleteable(deleteTrashcan))
    {
      deleteTrashcan.delete();
    }
  }

  /**
   * Returns an empty set for the e-reserves root, so that area never lists a recycle bin. For any
   * other root, e.g. "/courses", it loads "/courses/<recycle bin name>". If the load gives null,
   * the cast passes it through and addChildren adds nothing.
   */
  public Set<FileSystemEntry> getRecyleBinDirectorySet(Context p_context, String rootPath, boolean recurse) throws Exception
  {
    Set<FileSystemEntry> hSet = new HashSet<FileSystemEntry>();
    boolean isEReserves = BridelinData.getEReservesDirName().equals(rootPath);

    if(!isEReserves){
      //add the default Recycle bin under the root path
      String path = rootPath + "/" + ContentSystemSettings.Docstore.getRecycleBinName();
      FileSystemEntry fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(path, p_context);
      addChildren(hSet,(FileSystemDirectory)fse,recurse);
    }

    return hSet;
  }

  /**
   * Adds the directory itself and, when recurse is true, only its immediate readable children;
   * those children are not searched further. A null directory or a null child array leaves the set
   * unchanged.
   */
  private void addChildren(Set<FileSystemEntry> set,FileSystemDirectory dir,boolean recurse) throws BridelinException {
    if(dir==null){
      return;
    }
    set.add(dir);

    if(!recurse){
      return;
    }

    FileSystemEntry[] children = dir.getReadableDirectoryContents(true, false);

    if(children==null){
      return;
    }

    for(FileSystemEntry entry: children){
      set.add(entry);
    }
  }

  /**
   * Deletes only when the entry is non-null and the context reports it deletable; otherwise it
   * silently does nothing.
   */
  public void delete(FileSystemEntry entry, Context ctx) throws Exception
  {
    if(entry != null && ctx.isEntryDeleteable(entry))
    {
      entry.delete(true);
    }
  }

  /**
   * Only the six listed content areas consult their docstore's recycle bin availability; any other
   * area reports false.
   */
  public boolean isRecycleBinEnabled(String path)
  {
    BridelinData xData = BridelinData.findByLocation(path);
    switch(xData)
    {
      case Courses:
      case EReserves:
      case Inst:
      case Library:
      case Orgs:
      case Users:
        return xData.getDocstore().getRecycleBin().isAvailable();
      default:
        return false;
    }
  }

  /**
   * StringTokenizer drops empty segments, so leading or doubled slashes don't matter.
   * "/courses/<name>" gives two tokens with the name last, so it is true. "/<name>" alone has one
   * token, so it is false, and a root-level name never counts.
   */
  public boolean isRecycleBinDirectory(String path)
  {
    StringTokenizer st = new StringTokenizer(path, "/");
    List<String> tokens = new ArrayList<String>();
    while(st.hasMoreTokens())
    {
      tokens.add(st.nextToken());
    }

    String rbPath = ContentSystemSettings.Docstore.getRecycleBinName();
    return (tokens.size() > 1 && tokens.get(tokens.size()-1).equals(rbPath));

  }

  /**
   * Matches when the recycle bin name is the second or third path segment, e.g.
   * "/institution/<name>/a.doc" (token 1) or "/courses/C1/<name>/a.doc" (token 2). The size checks
   * keep the index lookups in range.
   */
  public boolean isInRecycleBinDirectory(String path)
  {
    StringTokenizer st = new StringTokenizer(path, "/");
    List<String> tokens = new ArrayList<String>();
    while(st.hasMoreTokens())
    {
      tokens.add(st.nextToken());
    }
    String rbPath = ContentSystemSettings.Docstore.getRecycleBinName();
    return ((tokens.size() >= 2 && tokens.get(1).equals(rbPath)) || (tokens.size() > 2 && tokens.get(2).equals(rbPath)));
  }

  /**
   * Does not change any directory here; it queues an activation task carrying the current user id
   * and the area's default quota. The pending flag is set before the task is added.
   */
  public void changeRecycleBinStatus(String topLevelDirectory, boolean activate) throws Exception
  {
    Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
    RecycleBinSetting setting = RecycleBinSetting.Default.getInstance(topLevelDirectory);
    String quota = setting.getRecycleBinDefaultQuota();
    QueueTask task = QueuedActivationOperation.createTask(topLevelDirectory, activate, userId, quota);
    setting.setPendingStatus(true);
    QueuedTaskManagerFactory.getInstance().addTask(task);
  }

  /**
   * The new quota is always saved to the setting first. For users, courses and orgs with
   * individual bins active, a task is queued with "-1" instead of quotaParam. Without individual
   * bins, and for inst and library, the shared bin's quota is updated at once; other areas only
   * store the setting.
   */
  public void updateQuotaSetting(String contentArea, String quotaParam) throws Exception
  {
      RecycleBinSetting setting = RecycleBinSetting.Default.getInstance(contentArea);
      setting.setRecycleBinDefaultQuota(quotaParam);
      String contentAreaPath = setting.getContentAreaPath();
      if(contentAreaPath.equals(BridelinData.Users.getTLDName()) || contentAreaPath.equals(BridelinData.Courses.getTLDName())
        || contentAreaPath.equals(BridelinData.Orgs.getTLDName()))
      {
          if(setting.getConvertStatus()) //if recycle bin is activated for individuals
          {
              queueQuotaSetting(contentArea, "-1");
          }
          else
          {
              this.updateSharedQuotaSetting(contentArea, quotaParam);
          }         
      }
      else if(contentAreaPath.equals(BridelinData.Inst.getTLDName()) || contentAreaPath.equals(BridelinData.Library.getTLDName()))
      {
          this.updateSharedQuotaSetting(contentArea, quotaParam);
      }
  }

  /**
   * Marks the area pending before adding the task, as changeRecycleBinStatus does.
   */
  private void queueQuotaSetting(String contentArea, String quotaParam)
  throws PersistenceException, ValidationException
  {
      QueueTask task = UpdateRecycleBinQuotaOperation.createTask(contentArea, quotaParam);

      RecycleBinSetting.Default.getInstance(contentArea).setPendingStatus(true);
      QueuedTaskManagerFactory.getInstance().addTask(task);
  }

  /**
   * Walks the area's direct children and sets each directory's trash-can quota, committing after
   * every directory so earlier updates persist if a later one throws.
   */
  public void updateIndividualQuotaSetting(String contentArea, String quotaParam) throws BridelinException
  {
    Context adminContext = BridelinContextUtil.getContext();
    try
    {
        BridelinContextUtil.overrideSecurityManager(adminContext);
        FileSystemDirectory parentEntry = (FileSystemDirectory)FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), contentArea, true, adminContext);
            
        for(FileSystemEntry fileEntry : parentEntry.getDirectoryContents(true, false))
        {
            if(fileEntry instanceof FileSystemDirectory)
            {
                FileSystemDirectory dir = (FileSystemDirectory) fileEntry;
                setRecycleBinQuota(dir.getTrashcanPath(), quotaParam, adminContext);
                adminContext.commitContext();
            }
        }
    }
    finally
    {
      // Release comes before restoring the security manager, matching the other admin-context
      // methods.
      BridelinContextUtil.releaseContext(adminContext);
      BridelinContextUtil.restoreSecurityManager(adminContext);
    }
  }

    /**
     * Recognises a trash can by its "trash" content type, which createTrashcan sets on every trash
     * can it makes.
     */
    private boolean isTrashcan(FileSystemEntry dir) throws BridelinException
    {
        if (dir instanceof FileSystemDirectory) {
            return "trash".equals(dir.getFileContentType());
        }
        return false;
    }

      /**
       * Creates the trash can owned by the public principal and not quota-protected, then tags it
       * "trash". For course and org paths the last path segment is used as a course id.
       */
      private FileSystemDirectory createTrashcan(FileSystemDirectory parentDir, String strTrashcanName, Context adminContext) throws BridelinException
      {
        CreateDirectoryData l_dirData = new CreateDirectoryData(parentDir.getVirtualServer(), parentDir.getName(), strTrashcanName, "NO_USER@PUBLIC");
        l_dirData.setQuotaProtectedFlag(false);

        FileSystemDirectory trashcanDir = FileSystem.createDirectory(l_dirData, adminContext);
        trashcanDir.setFileContentType("trash");
        String parentPath = parentDir.getName();

        // A prefix match via indexOf(...) == 0 decides whether the parent lies under the courses
        // or orgs area.
        if((parentPath.indexOf(BridelinData.Courses.getTLDName()) == 0) || (parentPath.indexOf(BridelinData.Orgs.getTLDName()) == 0))
        {
          String courseId = parentPath.substring(parentPath.lastIndexOf('/')+1);
          Course course = null;
          // If the course cannot be loaded, the failure is only logged at debug level and the
          // group entry is skipped; the trash can is still returned.
          try
          {
            course = CourseDbLoader.Default.getInstance().loadByCourseId(courseId);
          }
          catch(Exception e)
          {
            LogServiceFactory.getInstance().logDebug("Cannot get Access Control entry with the given content " + courseId, e);
          }
          if(null != course)
          {
            String principalId = BlackboardCourseGroup.toBridelinGroupPrincipalID(courseId);
            DirectoryAccessControlEntry l_acl2 = (DirectoryAccessControlEntry) trashcanDir.getAccessControlEntry(principalId);
            //set the individual trash can read=enabled; write=disabled; delete=disabled; modify=disabled
            l_acl2.setAccessControlEntry(true, false, false, false);
          }
        }
        // Boolean.valueOf yields false for null or any text other than "true", so in those cases
        // the trash can is hidden.
        if(!Boolean.valueOf(Parameters.getTrashAutoAddPermissions())) //if .trashAutoAddPermission is set to false
        {
          boolean isIndividual = ((parentPath.indexOf(BridelinData.Courses.getTLDName()) == 0) ||
                                    (parentPath.indexOf(BridelinData.Orgs.getTLDName()) == 0) ||
                                        (parentPath.indexOf(BridelinData.Users.getTLDName()) == 0));
          updateViewPolicy(parentDir.getName(), trashcanDir, false, isIndividual, adminContext);
        }
        return trashcanDir;
      }

      /**
       * Splits the trash-can path into parent and base name. If the parent is missing it returns
       * without changes; if only the trash can is missing it creates it.
       */
      private void setRecycleBinQuota(String strTrashcanDir, String quotaParam, Context adminContext) throws BridelinException
      {
        String strParentDir = FileSystemUtil.getParentFullName(strTrashcanDir);
        String strTrashcanName = FileSystemUtil.getBaseName(strTrashcanDir);
          
        FileSystemDirectory parentDir = (FileSystemDirectory) BridelinFileSystemUtil.loadFileSystemEntryByRequest(strParentDir, adminContext);
        FileSystemDirectory trashcanDir = (FileSystemDirectory) BridelinFileSystemUtil.loadFileSystemEntryByRequest(strTrashcanDir, adminContext);
            
        
        if(parentDir == null)
        {
          return;
        }
        if(trashcanDir == null)
        {
          trashcanDir = createTrashcan(parentDir, strTrashcanName, adminContext);
        }
        long newQuota;
        // "-1" is passed through unchanged; any other value is parsed as megabytes and converted
        // to bytes.
        if (quotaParam.equals("-1")){
          newQuota = -1;
        }
        else{
          Long formattedQuota = Long.valueOf(BridelinUtil.parseDirectoryQuota(quotaParam));
          Long size = Long.valueOf(BridelinUtil.convertByteSize(formattedQuota.longValue(),
                                BridelinUtil.SizeFormat.MB, BridelinUtil.SizeFormat.bytes));
          long parentDirQuota = parentDir.getDirectoryQuota();
          // A parent quota of -1 imposes no cap. Otherwise a request larger than the parent's
          // quota falls back to -1. For example, with a 100 MB parent, a 200 MB request gives -1
          // and a 50 MB request gives the byte value of 50 MB.
          if(parentDirQuota != -1){
            if(parentDirQuota < size.longValue()){
              newQuota = -1;
            }
            else{
              newQuota = size.longValue();
            }
          }
          else{
            newQuota = size.longValue();
          }
        }
        // Writes only when the value differs from the current quota.
        if(newQuota != trashcanDir.getDirectoryQuota())
        {
          trashcanDir.setQuota(newQuota);
        }
      }

  /**
   * Targets the single shared bin at contentArea + "/" + the recycle bin name. Failures are logged
   * and rethrown, so the finally cleanup still runs.
   */
  public void updateSharedQuotaSetting(String contentArea, String quotaParam) throws BridelinException
  {
      Context ctx = BridelinContextUtil.getContext();
      try
      {
          BridelinContextUtil.overrideSecurityManager(ctx);
          setRecycleBinQuota(contentArea + "/" + ContentSystemSettings.Docstore.getRecycleBinName(), quotaParam, ctx);
          ctx.commitContext();
      }
      catch (BridelinException ex)
      {
          LogServiceFactory.getInstance().logDebug("Update quota failure", ex);
          throw ex;
      }
      finally
      {
          BridelinContextUtil.releaseContext(ctx);
          BridelinContextUtil.restoreSecurityManager(ctx);
      }    
  }

  /**
   * Applies the status to each entry the area returns and commits once after all of them, unlike
   * updateIndividualQuotaSetting, which commits per directory.
   */
  public void changeIndividualRecycleBinStatus(String contentArea, String quota, boolean activated) throws BridelinException
  {
      Context adminContext = null;
      try
      {
          adminContext = BridelinContextUtil.getContext();
          BridelinContextUtil.overrideSecurityManager(adminContext);
          VirtualServer vServer = VirtualServer.getDefaultVirtualServer();
          FileSystemEntry fse = FileSystem.findEntry(vServer, contentArea, true, adminContext);
          FileSystemDirectory contentAreaEntry = (FileSystemDirectory) fse;

          for(FileSystemEntry fileEntry : contentAreaEntry.getDirectoryContents(false, true))
            {
                setRecycleBinStatusForDirectory(activated, adminContext,fileEntry);
            }

            adminContext.commitContext();
        }
        finally
        {
            //cleanup
            BridelinContextUtil.releaseContext(adminContext);
            BridelinContextUtil.restoreSecurityManager(adminContext);
        }
  }

  /**
   * Re-applies the area's current enablement to a single folder, e.g. one just restored, using
   * isRecycleBinEnabled for the on/off decision.
   */
  public void restoreRecycleBinStatus(String contentArea, String folderName) throws BridelinException
  {
    boolean activated = isRecycleBinEnabled(contentArea);
    Context adminContext = null;
        
    try
    {
        adminContext = BridelinContextUtil.getContext();
        BridelinContextUtil.overrideSecurityManager(adminContext);
        VirtualServer vServer = VirtualServer.getDefaultVirtualServer();
        FileSystemEntry fse = FileSystem.findEntry(vServer, contentArea + "/" + folderName, true, adminContext);
        setRecycleBinStatusForDirectory(activated, adminContext,fse);
        adminContext.commitContext();
    }
    finally
    {
        //cleanup
        BridelinContextUtil.releaseContext(adminContext);
        BridelinContextUtil.restoreSecurityManager(adminContext);
    }
  }

    /**
     * Skips non-directories, trash cans and the permission folder. When activating, it makes sure
     * the folder's own trash can exists and gives it quota -1 before pointing the folder at it.
     */
    private void setRecycleBinStatusForDirectory(boolean activated, Context adminContext,FileSystemEntry fileEntry) throws BridelinException{
        if(fileEntry instanceof FileSystemDirectory && !isTrashcan(fileEntry))
            {
                if(!fileEntry.getName().equals(PermissionUtil.getPermissionFolderName().toString()))
                {
                  String trashcanPath = activated ? fileEntry.getName() + "/" + ContentSystemSettings.Docstore.getRecycleBinName() : "";
                  FileSystemDirectory dir = (FileSystemDirectory) fileEntry;
                  if(activated && StringUtil.notEmpty(trashcanPath))
                  {
                    if(null == FileSystem.findEntry(dir.getVirtualServer(), trashcanPath, false, adminContext))
                    {
                      //create trash can for individuals
                      createTrashcan(dir, ContentSystemSettings.Docstore.getRecycleBinName(), adminContext);
                    }
                    setRecycleBinQuota(trashcanPath, "-1", adminContext);
                  }
                  dir.changeTrashcan(trashcanPath); //if deactivate then change the trash can path to ""

                  // The listed sub-directories get the same path. When activating, trash cans
                  // among them are left alone; when deactivating, every directory, trash cans
                  // included, is cleared to "".
                  for(FileSystemEntry subEntry : dir.getDirectoryContents(true, true))
                  {
                    if(subEntry instanceof FileSystemDirectory && (trashcanPath.equals("") || !isTrashcan(subEntry)))
                    {
                      FileSystemDirectory subDir = (FileSystemDirectory) subEntry;
                      subDir.changeTrashcan(trashcanPath);
                    }
                  }
                } 
              }
    }

  /**
   * Points the area directory at the shared bin, or at "" to deactivate. The quota is set and
   * committed only when activating. Sub-directories are then updated recursively under the same
   * admin context.
   */
  public void changeSharedRecycleBinStatus(String contentArea, String quota, boolean activated) throws BridelinException
  {
    Context adminContext = null;
    
    try
    {
      adminContext = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(adminContext);
      FileSystemDirectory contentAreaEntry = (FileSystemDirectory)FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), contentArea, true, adminContext);
      String trashcanPath = activated ? contentArea + "/" + ContentSystemSettings.Docstore.getRecycleBinName() : "";
      contentAreaEntry.changeTrashcan(trashcanPath);
      
      if(activated)
      {
        setRecycleBinQuota(trashcanPath, quota, adminContext);
        adminContext.commitContext();
      }
      setTrashcanForSubDirectories(contentAreaEntry.getName(), trashcanPath, adminContext);
    }
    finally
    {
      //cleanup
      BridelinContextUtil.releaseContext(adminContext);
      BridelinContextUtil.restoreSecurityManager(adminContext);
    }
  }

    /**
     * Depth-first walk that commits after each directory changes. It neither changes nor descends
     * into trash cans, so their contents keep their current trash-can path.
     */
    private void setTrashcanForSubDirectories(String fileDir, String trashcanPath, Context adminContext) throws BridelinException
    {
      FileSystemEntry contentAreaEntry = FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), fileDir, true, adminContext);
      if (contentAreaEntry instanceof FileSystemDirectory)
      {
          FileSystemDirectory contentArea = (FileSystemDirectory) contentAreaEntry;

          for(FileSystemEntry fileEntry : contentArea.getDirectoryContents(false, true))
          {
              if(fileEntry instanceof FileSystemDirectory && !isTrashcan(fileEntry))
              {
                  FileSystemDirectory dir = (FileSystemDirectory) fileEntry;
                  dir.changeTrashcan(trashcanPath);
                  adminContext.commitContext();
                  setTrashcanForSubDirectories(dir.getName(), trashcanPath, adminContext);
              }
          }
      }
    }

  /**
   * Fails with a RuntimeException when the base path is not a directory. The lookup runs before
   * the security manager is overridden. Only when the trash can is absent does it create one and
   * repoint the base and its listed non-trash directories.
   */
  public void createIndividualRecycleBin(String strBaseDir) throws BridelinException
  {
    FileSystemDirectory baseDir = null;
    Context context = BridelinContextUtil.getContext();
    try
    {
      FileSystemEntry baseDirEntry = FileSystem.findEntry(BridelinData.getVirtualServer(), strBaseDir, false, context);
      if (! (baseDirEntry instanceof FileSystemDirectory))
      {
        LogServiceFactory.getInstance().logError("Cannot get RecycleBin parent folder: " + strBaseDir);
        throw new RuntimeException("Cannot create indivial recycle bin");
      }
      baseDir = (FileSystemDirectory) baseDirEntry;
      String trashpath = baseDir.getName() + "/" + ContentSystemSettings.Docstore.getRecycleBinName();
      BridelinContextUtil.overrideSecurityManager(context);
      if(null == FileSystem.findEntry(baseDir.getVirtualServer(), trashpath, false, context))
      {
        //create default recycle bin under the base directory
        createTrashcan(baseDir, ContentSystemSettings.Docstore.getRecycleBinName(), context);
        // Each repoint is skipped when the directory already uses this path, which avoids needless
        // writes and commits.
        if(!trashpath.equals(baseDir.getTrashcanPath())) {
          baseDir.changeTrashcan(trashpath);
          context.commitContext();
        }
            
        for(FileSystemEntry l_entry : (baseDir.getDirectoryContents(true,true))){
          if(l_entry instanceof FileSystemDirectory)  {
            FileSystemDirectory fsd = (FileSystemDirectory) l_entry;
            if(!trashpath.equals(fsd.getTrashcanPath()) && !isTrashcan(fsd)){
              //changeTrashcan for all non trashcan folders
              fsd.changeTrashcan(trashpath);
              context.commitContext();
                    }
                }
            }
        }
                
        // Runs whether or not the trash can already existed, resetting its quota to -1 each time.
        setRecycleBinQuota(trashpath, "-1", context);
        context.commitContext();
    }
    finally
    {
      BridelinContextUtil.releaseContext(context);
      BridelinContextUtil.restoreSecurityManager(context);
    }
  }

  /**
   * When trashCan is null, the parent's current trash-can path is loaded instead, and nothing
   * happens if that yields null.
   */
  private void updateViewPolicy(String path, FileSystemDirectory trashCan, boolean isTrashCanViewable, 
                                      boolean isIndividualTrashCan, Context adminContext) throws BridelinException
  {
    FileSystemDirectory theTrashCan;
    FileSystemDirectory parent = (FileSystemDirectory) FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(),
                                                                            path, true, adminContext);
    
    if (null != trashCan)
      theTrashCan = trashCan;
    else
      theTrashCan = (FileSystemDirectory) BridelinFileSystemUtil.loadFileSystemEntryByRequest(parent.getTrashcanPath(), adminContext);
    
    if(theTrashCan != null)
    {
      // Making the trash can viewable copies every read grant from the parent's entries and, for
      // individual bins, hands ownership to the parent's owner.
      if(isTrashCanViewable)
      {
        AccessControlEntry[] parentAces = parent.getPrincipalAccessControlEntries();
        for(AccessControlEntry ace : parentAces)
        {
          if(ace.isReadable())
          {
            theTrashCan.getAccessControlEntry(ace.getPrincipalID()).setReadable(true); 
          }
        }
        if(isIndividualTrashCan)
        {
          theTrashCan.setOwner(parent.getEntryOwnerPrincipalID());
        }
      }
      else
      {
        // Hiding the trash can gives individual bins to the public principal and removes read from
        // every entry the trash can holds.
        if(isIndividualTrashCan)
        {
          theTrashCan.setOwner("NO_USER@PUBLIC"); //make the public principal the owner
        }
        AccessControlEntry[] aces = theTrashCan.getPrincipalAccessControlEntries();
        for(AccessControlEntry ace : aces)
        {
          ace.setReadable(false);
        }
      }
    }
  }
}

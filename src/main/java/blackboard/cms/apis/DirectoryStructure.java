package blackboard.cms.apis;

import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.cms.bridelin.impl.BridelinSetup;

/**
 * Creates course and custom directories and sets directory quotas. Each operation gets its own
 * context, overrides the security manager, and restores it in finally.
 */
public class DirectoryStructure
{
  /**
   * Value to pass to setDirectoryQuota to indicate that no quota should be set.
   * -1, nothing less than this should be passed.
   */
  public static final long NO_QUOTA = -1;
  
  /**
   * The quota is given in megabytes, and any negative value, not only NO_QUOTA, means no quota.
   * For example, 5 becomes 5 * 1024 * 1024 = 5,242,880 bytes. Values above Long.MAX_VALUE /
   * 1,048,576 (about 8.8 * 10^12 MB) overflow the multiplication.
   */
  public static void setDirectoryQuota(String path, long quota) throws DirectoryCreationException
  {
    long quotaInBytes;
    
    // Is the quota negative?
    if(quota < 0)
    {
      // Just set in bytes to -1
      quotaInBytes = NO_QUOTA;
    }
    else
    {
      // The quota is given in megabytes; convert to bytes.
      quotaInBytes = quota * 1024 * 1024;
    }
    
    // Remove any double slashes.
    path = BridelinUtil.removeExtraSlashes(path);
    
    com.bridelin.security.api.Context ctx = null;
    
    try
    {
      // Get a context and pop up the security manager.
      ctx = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(ctx);

      com.bridelin.storageServer.api.FileSystemEntry fse = null;
      
      try
      {
        // Just try to pull the entry.  If it doesn't exist, we should not be
        // doing anything here.
        fse = 
          com.bridelin.storageServer.api.FileSystem.findEntry(
              BridelinContextUtil.getVirtualServer(), 
              path, false, ctx);
        
        // This exception is thrown inside the try, so the catch below wraps it in a second
        // DirectoryCreationException carrying the same reason.
        if(fse == null)
        {
          throw new DirectoryCreationException(
            DirectoryCreationException.ENTRY_DOES_NOT_EXIST,
            "The entry " + path + " cannot be reached.");
        }
      }
      catch(Exception iae)
      {
        throw new DirectoryCreationException(
          DirectoryCreationException.ENTRY_DOES_NOT_EXIST,
          "The entry " + path + " cannot be reached.", iae);
      }
      
      // Check if this is NOT a directory.
      if(!(fse instanceof com.bridelin.storageServer.api.FileSystemDirectory))
      {
        throw new DirectoryCreationException(
          DirectoryCreationException.ENTRY_NOT_DIRECTORY,
          "'" + path + "' is not a directory.");
      }
      
      // Set the quota and protected flags.
      com.bridelin.storageServer.api.FileSystemDirectory fsd = (com.bridelin.storageServer.api.FileSystemDirectory)fse;
      
      // Dynamically built directories can not be assigned a quota.
      if(BridelinData.isDynamicallyBuilt(fsd.getName()))
      {
        // Dynamically built directories are recognised by name alone and never take a quota.
        throw new DirectoryCreationException(
          DirectoryCreationException.CAN_NOT_SET_QUOTA_ON_ENTRY,
          "'" + path + "' can not be assigned a quota.");
      }
      
      // The protection flag is cleared only for the setQuota call and then set back to its earlier
      // value, so a protected directory stays protected.
      boolean qpf = fsd.isDirectoryQuotaProtected();
      
      fsd.changeQuotaProtectedFlag(false);
      fsd.setQuota(quotaInBytes);
      
      fsd.changeQuotaProtectedFlag(qpf);
    }
    catch(Exception e)
    {
      if(e instanceof DirectoryCreationException)
        throw (DirectoryCreationException)e;
      
      throw new RuntimeException(e);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }
  
  public static void createDirectory(String path) throws DirectoryCreationException
  {
    com.bridelin.common.api.VirtualServer vs = BridelinData.getVirtualServer();
    
    // Remove any double slashes.
    path = BridelinUtil.removeExtraSlashes(path);
    
    // The path is normalised first, so double slashes cannot change the derived parent.
    String parent = com.bridelin.storageServer.api.FileSystemUtil.getParentFullName(path);
    
    com.bridelin.security.api.Context ctx = null;
    
    try
    {
      // Get a context and pop up the security manager.
      ctx = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(ctx);

      // Get the directories.
      String l_usersDir = BridelinData.Users.getTLDName();
      String l_coursesDir = BridelinData.Courses.getTLDName();
      String l_orgsDir    = BridelinData.Orgs.getTLDName();
      String l_institutionDir = BridelinData.Inst.getTLDName();
      String l_libraryDir = BridelinData.Library.getTLDName();
      
      // Now check if the path starts with any of the top level folders.
      if(!path.startsWith(l_usersDir) && !path.startsWith(l_coursesDir) && !path.startsWith(l_orgsDir) &&
         !path.startsWith(l_institutionDir) && !path.startsWith(l_libraryDir))
      {
        throw new DirectoryCreationException(
          DirectoryCreationException.CAN_NOT_CREATE_AT_TOP_LEVEL,
          "Can only create subdirectories of one of the pregenerated top level directories.");
      }
      
      if(parent.equals(l_usersDir) || parent.equals(l_coursesDir) ||
          parent.equals(l_orgsDir) || parent.equals(BridelinData.getEReservesDirName()))
      {
        throw new DirectoryCreationException(
            DirectoryCreationException.CAN_NOT_CREATE_IN_CUSTOM_DIRECTORY,
            "Can not create subdirectory directly in '" + parent + "'.");
      }
      
      // Create the directory according to the settings.
      BridelinSetup.createSubDirectory(vs, path, ctx);
    }
    catch(Exception e)
    {
      if(e instanceof DirectoryCreationException)
        throw (DirectoryCreationException)e;
      
      throw new RuntimeException(e);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }
  
  /**
   * The course must already be saved, meaning its id is set. Any later failure, including one from
   * BridelinSetup, reaches the caller as a RuntimeException.
   */
  public static void createCourseDirectories(blackboard.data.course.Course crs) throws DirectoryCreationException
  {
    // Check if the course has been saved before attempting to create
    // the course directories.
    if(!crs.getId().isSet())
    {
      throw new DirectoryCreationException(
        DirectoryCreationException.COURSE_DOES_NOT_EXIST,
        "The course " + crs.getCourseId() + " has not been persisted.");
    }
    
    com.bridelin.common.api.VirtualServer vs = BridelinData.getVirtualServer();
    
    com.bridelin.security.api.Context ctx = null;

    try
    {
      // Get a context and pop up the security manager.
      ctx = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(ctx);

      // Create the course root.
      BridelinSetup.createCourseRootDirectory(vs, crs, ctx);

      // Create the library directory.
      BridelinSetup.createCourseLibraryDirectory(vs, crs, ctx);
    }
    catch(Exception e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }
  
  public static void createCourseDirectories(String courseId) throws DirectoryCreationException
  {
    try
    {
      // Load the course.
      blackboard.data.course.Course c = 
      blackboard.persist.course.CourseDbLoader.Default.getInstance().loadByCourseId(courseId);

      // Create the directories.
      createCourseDirectories(c);
    }
    catch(blackboard.persist.KeyNotFoundException knfe)
    {
      // A missing course id is reported as COURSE_DOES_NOT_EXIST rather than as an unchecked
      // error.
      throw new DirectoryCreationException(
        DirectoryCreationException.COURSE_DOES_NOT_EXIST,
        "The course " + courseId + " does not exist.");
    }
    catch(blackboard.persist.PersistenceException pe)
    {
      throw new RuntimeException(pe);
    }
  }
  
  public static String getPathForCourse(blackboard.data.course.Course crs)
  {
    // Get the course root directory name
    String crsRootDir   = BridelinData.Courses.getTLDName();
    
    // Community courses live under the orgs top-level directory. For example, course id BIO101
    // gives the courses top-level name + "/BIO101".
    if (crs.getServiceLevelType() == blackboard.data.course.Course.ServiceLevel.COMMUNITY)
    {
       crsRootDir   = BridelinData.Orgs.getTLDName();
    }

    String courseDirName   = crsRootDir + "/" + crs.getCourseId();
    
    return courseDirName;
  }
  
  public static String getPathForCourseEReserves(blackboard.data.course.Course crs)
  {
    // Get the e-reserves directory name
    String crsRootDir   = BridelinData.getEReservesDirName();
    
    // Community courses have no e-reserves path, so callers receive null and must check for it.
    if (crs.getServiceLevelType() == blackboard.data.course.Course.ServiceLevel.COMMUNITY)
    {
       // no ereserves for community
       return null;
    }

    String courseDirName   = crsRootDir + "/" + crs.getCourseId();
    
    return courseDirName;
  }
  
}

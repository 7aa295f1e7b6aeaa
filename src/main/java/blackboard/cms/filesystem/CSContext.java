package blackboard.cms.filesystem;

import blackboard.base.NestedRuntimeException;
import blackboard.cms.apis.DirectoryStructure;
import blackboard.cms.apis.FileImport;
import blackboard.cms.util.CSExceptionUtil;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.cms.bridelin.impl.BridelinSetup;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.log.LogServiceFactory;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;

import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

/**
 * This class is the entry point to using the blackboard CMS.
 * 
 * To perform repository operations a CSContext must be obtained. Using a CSContext the user can
 * find and create directories and files. 
 * 
 * Once the desired operation has been completed the commit() or rollback() method must be called.
 * 
 * The super user flag can be set to perform operations as an administrative user, regardless of
 * the repository permissions.
 * 
 */

@PublicAPI
public class CSContext
{

  ////////////////////////////////////////////////////////////////////////////
  // public methods
  ////////////////////////////////////////////////////////////////////////////

  /**
   * This will return a CSContext for the user specified. After the desired operation has been
   * completed the commit() or rollback() method must be called.
   * @param user User - who the context should be obtained for
   * @return CSContext - current repository context for the specified user
   * @throws CSFileSystemException
   */
  public static CSContext getContext(User user) throws CSFileSystemException
  {
    // Every failure is wrapped as CSFileSystemException; the returned CSContext starts without
    // superuser mode.
    try
    {
      Context ctx = BridelinContextUtil.getContext(user);
      return new CSContext(ctx);
    }
    catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }
  
  /**
   * This will return a CSContext for the current user. After the desired operation has been
   * completed the commit() or rollback() method must be called. For almost all use cases
   * you should be using the getContext(User) method to specify a user.
   * 
   * @return Context - the current repository context
   * @throws CSFileSystemException
   */
  public static CSContext getContext() throws CSFileSystemException
  {
    try
    {
      Context ctx = BridelinContextUtil.getContext();
      return new CSContext(ctx);
    }
    catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }
  
  /**
   * Returns a CSContext for the specified context.
   * @param ctx com.bridelin.security.api.Context
   * @return CSContext
   * @throws CSFileSystemException
   */
  public static CSContext getContext(final Context ctx) throws CSFileSystemException
  {
    try
    {
      return new CSContext(ctx);
    }
    catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }

  /**
   * This will commit any changes that were made. Does nothing if there is no context.
   * Once the desired operations have been completed a call to commit() or rollback() must be made:
   * 
   */
  public void  commit() throws BridelinException
  {
    // With no context this returns quietly. Commit lets BridelinException through unwrapped, while
    // rollback wraps failures in CSFileSystemException.
    if(_context == null)
    {
      return;
    }
    
    _context.commitContext();
  }
  
  /**
   * This will rollback any changes that were made.
   * @throws CSFileSystemException
   */
  public void rollback() throws CSFileSystemException
  {
    try
    {
      _context.rollbackContext();
    }
    catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }
  
  /**
   * Returns a value to indicate if the user is operating as a superuser.
   * @return boolean
   */
  public boolean isSuperUser()
  {
    return _isSuperUser;
  }
  
  /**
   * Use super user to disable repository permission checks when performing a repository
   * operation. Be careful when doing this!
   * @param isSuperUser Pass true to operate as super user, false to enforce repository permissions. 
   */
  public void isSuperUser(final boolean isSuperUser)
  {
    // The override is applied only when this context is not already superuser and is not already
    // using the admin security manager, so repeated calls do not override twice.
    if (isSuperUser)
    {
      try
      {
        if (!_isSuperUser && !_context.isAdminSecurityManager())
          BridelinContextUtil.overrideSecurityManager(_context);
      }
      catch (Exception exc)
      {
        // On failure an unchecked exception is thrown and the assignment below is skipped, so the
        // flag keeps its old value.
        throw new NestedRuntimeException("could not override security manager", exc);
      }
    }
    else
      BridelinContextUtil.restoreSecurityManager(_context);
    
    // Set only after the security manager change succeeded. Passing false always calls restore,
    // even if no override was made.
    _isSuperUser = isSuperUser;
  }
  
  /**
   * Returns true if this entry is readable
   * @param fse FileSystemEntry to be checked.
   * @return boolean 
   * @throws CSFileSystemException
   */
  public boolean canRead(CSEntry fse)
    throws CSFileSystemException
  {
    CSEntry cse = fse;
    // A null entry counts as lacking the permission instead of raising an error; the other
    // permission checks below follow the same rule.
    if ( cse == null )
      return false;
    
    try
    {
      // Asked of this context's user, whatever the superuser flag says.
      return getBridelinContext().isEntryReadable(cse.getFileSystemEntry());
    }
    catch(Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }    

  /**
   * Returns true if this entry is writeable
   * @param fse FileSystemEntry to be checked.
   * @return boolean 
   * @throws CSFileSystemException
   */
  public boolean canWrite(CSEntry fse)
    throws CSFileSystemException
  {
    CSEntry cse = fse;
    if ( cse == null )
      return false;
    
    try
    {
      return getBridelinContext().isEntryWriteable(cse.getFileSystemEntry());
    }
    catch(Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }    

  /**
   * Returns true if this entry is deleteable
   * @param fse FileSystemEntry to be checked.
   * @return boolean 
   * @throws CSFileSystemException
   */
  public boolean canDelete(CSEntry fse)
    throws CSFileSystemException
  {
    CSEntry cse = fse;
    if ( cse == null )
      return false;
      
    try
    {
      return getBridelinContext().isEntryDeleteable(cse.getFileSystemEntry());
    }
    catch(Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }    

  /**
   * Returns true if this entry is permissionable
   * @param fse FileSystemEntry to be checked.
   * @return boolean 
   * @throws CSFileSystemException
   */
  public boolean canManage(CSEntry fse)
    throws CSFileSystemException
  {
    CSEntry cse = fse;
    if ( cse == null )
      return false;
      
    try
    {
      return getBridelinContext().isEntryPermissionable(cse.getFileSystemEntry());
    }
    catch(Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }    

  /**
   * Returns true if the user is the owner for this entry
   * @param fse FileSystemEntry to be checked.
   * @return boolean 
   * @throws CSFileSystemException
   */
  public boolean isOwner(CSEntry fse)
    throws CSFileSystemException
  {
    CSEntry cse = fse;
    if ( cse == null )
      return false;
    
    try
    {
      return getBridelinContext().isEntryOwner(cse.getFileSystemEntry());
    }
    catch(Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }        

  
  /**
   * Given the path specified, find the CSEntry associated with this path. 
   * 
   * @param path String absolute path to a directory in repository. I.e. /courses/MATH101
   * @return CSEntry
   * @throws CSFileSystemException
   */
  public CSEntry findEntry(String path) throws CSFileSystemException
  {
    // remove any duplicate slashes
    path = BridelinUtil.removeExtraSlashes(path);
    try
    {
      // A path that is not found gives null instead of an exception; other failures are wrapped.
      FileSystemEntry fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(path, _context);
      if(null == fse)
      {
        LogServiceFactory.getInstance().logDebug("loadEditableFileSystemEntry failed for " + path);
        return null;
      }
      // The factory picks the subtype, so callers cast the result to CSFile or CSDirectory.
      return CSEntry.createFromFileSystemEntry(fse, this);
    }
    catch(Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }

  /**
   * Create a new file with the provided data.
   * @param parentDir String parent directory to create this file in
   * @param fileName String name for the new file
   * @param is InputStream for the content of the file
   * @return CSFile
   * @throws CSFileSystemException
   */
  public CSFile createFile(final String parentDir, final String fileName, final InputStream is) throws CSFileSystemException
  {
    return createFile(parentDir, fileName, is, false);
  }
  
  /**
   * Create a new file with the provided data.
   * @param parentDir String parent directory to create this file in
   * @param fileName String name for the new file
   * @param is InputStream for the content of the file
   * @param overwrite boolean - true to overwrite if file already exists, false to error if file already exists
   * @return CSFile
   * @throws CSFileSystemException
   */
  public CSFile createFile(String parentDir, final String fileName, final InputStream is, boolean overwrite) throws CSFileSystemException
  {
    // remove any duplicate slashes
    parentDir = BridelinUtil.removeExtraSlashes(parentDir);
    
    try
    {
      // Verify the parent exists before we attempt to create a new file
      FileSystemEntry parentFse = BridelinFileSystemUtil.findFileSystemEntryByRequest(parentDir, _context);
      
      // Make sure we don't attempt to create a file in a dynamic directory.
      if (BridelinData.isDynamicallyBuilt(parentDir))
      {
        // This check runs after the parent lookup, so a parent that does not exist is reported
        // through the lookup's failure first.
        throw new CSFileSystemException("Cannot create file in the custom parent directory " + parentDir + "."); //$NON-NLS-1$ //$NON-NLS-2$
      }

      // The new file will have the same owner as the parent.
      String ownerID = parentFse.getEntryOwnerPrincipalID();
      // The mime type comes from the file name, and the owner is copied from the parent directory.
      final CreateFileData cfd = new CreateFileData(BridelinContextUtil.getVirtualServer(), parentDir, fileName, FileImport.getMimeType(fileName), ownerID, is);
      // Without overwrite, an existing file of the same name makes the create call fail.
      cfd.setOverwriteFlag(overwrite);
      
      // The storage call runs inside doPrivileged, so its permission checks use this code's
      // protection domain instead of those of callers on the stack.
      FileSystemFile fsf = AccessController.doPrivileged(new PrivilegedExceptionAction<FileSystemFile>() {
        public FileSystemFile run() throws Exception {
          return FileSystem.createFile(cfd, _context);
        }
      });
      
      return (CSFile)CSEntry.createFromFileSystemEntry(fsf, this);
    }
    catch(BridelinException xe)
    {
      // Every BridelinException from this block, including one from the create call itself, is
      // reported as a missing parent.
      throw new CSFileSystemException("Parent directory " + parentDir + " does not exist.", xe); //$NON-NLS-1$ //$NON-NLS-2$
    }
    catch(Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }
  
  /**
   * Create a new directory with the provided data, the parent directory will
   * have the same owner as the new directory.
   * @param parentDir String parent directory to create this directory in.
   * @param dirName String name of the new directory (without extension).
   * 
   * @return CSDirectory
   * @throws CSFileSystemException
   */
  public CSDirectory createDirectory(String parentDir, final String dirName) throws CSFileSystemException
  {
    // remove any duplicate slashes
    parentDir = BridelinUtil.removeExtraSlashes(parentDir);

    try
    {
      FileSystemEntry parentFse = BridelinFileSystemUtil.findFileSystemEntryByRequest(parentDir, _context);
      
      // Make sure we don't attempt to create a dir in a dynamic directory.
      if (BridelinData.isDynamicallyBuilt(parentDir))
      {
        throw new CSFileSystemException("Can not create directory in the custom parent directory " + parentDir + "."); //$NON-NLS-1$ //$NON-NLS-2$
      }

      // The new directory will have the same owner as the parent.
      String ownerID = parentFse.getEntryOwnerPrincipalID();
      CreateDirectoryData cdd = new CreateDirectoryData(BridelinContextUtil.getVirtualServer(), parentDir, dirName, ownerID);
      // Unlike createFile, this call is not wrapped in doPrivileged.
      FileSystemDirectory fsd = FileSystem.createDirectory(cdd, _context);
      return (CSDirectory)CSEntry.createFromFileSystemEntry(fsd, this);
    }
    catch(BridelinException xe)
    {
      throw new CSFileSystemException("createDirectory: Parent directory " + parentDir + " does not exist.", xe);
    }
    catch(Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }

  /**
   * Get the directory that has been designated as the user's folder. If one doesn't already exist 
   * one will be created. The user should have the necessary permissions to create the directory.
   * 
   * @param usr User
   * @return CSDirectory
   * @throws CSFileSystemException
   */
  public CSDirectory getUserDirectory(User usr) throws CSFileSystemException
  {
    try
    {
      // verify a valid user was passed.  if not return null
      if (!Id.isValidPkId(usr.getId()))
      {
        return null;
      }

      BlackboardUser bbUser = (BlackboardUser)BlackboardUser.buildBlackboardUser(usr);
      // Finds the user's home directory or creates it with this context, so the caller still has
      // to commit.
      FileSystemDirectory userDir = BridelinUserDir.findOrCreateUserHomeDirectory(BridelinContextUtil.getVirtualServer(), bbUser, _context);

      return (CSDirectory)CSEntry.createFromFileSystemEntry(userDir, this);
    }
    catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }    
  }

  /**
   * Get the directory that has been designated as the course's folder. If one doesn't already exist 
   * one will be created. The user should have the necessary permissions to create the directory.
   * 
   * @param crs
   * @return CSDirectory
   * @throws CSFileSystemException
   */
  public CSDirectory getCourseDirectory(Course crs) throws CSFileSystemException
  {
    // Returns null when the course has no id set or no course path.
    String path = DirectoryStructure.getPathForCourse(crs);
    // A course that has no id set gives null before any directory is created.
    if(!crs.getId().isSet() || DirectoryStructure.getPathForCourse(crs) == null)
    {
      return null;
    }
    try
    {
      // Makes sure the course root exists before the lookup; findEntry can still return null if
      // the path is not found.
      BridelinSetup.createCourseRootDirectory(BridelinContextUtil.getVirtualServer(), crs, _context);
      return (CSDirectory)findEntry(path);
    }
    catch(Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }

  /**
   * Get the directory that has been designated as the course's e-reserves folder. 
   * If one doesn't already exist one will be created. 
   * The user should have the necessary permissions to create the directory.
   * 
   * @param crs
   * @return CSDirectory
   * @throws CSFileSystemException
   */
  public CSDirectory getCourseEReservesDirectory(Course crs) throws CSFileSystemException
  {
    // Returns null when the course has no id set or no course path.
    String path = DirectoryStructure.getPathForCourseEReserves(crs);
    if(!crs.getId().isSet() || DirectoryStructure.getPathForCourse(crs) == null)
    {
      return null;
    }
    
    try
    {
      // Makes sure the library directory exists before the e-reserves path is looked up.
      BridelinSetup.createCourseLibraryDirectory(BridelinContextUtil.getVirtualServer(), crs, _context);
      return (CSDirectory)findEntry(path);
    }
    catch(Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  // internal methods
  ////////////////////////////////////////////////////////////////////////////
  
  private final Context _context;
  /**
   * Starts false; only isSuperUser(boolean) changes it.
   */
  private boolean _isSuperUser;
  
  /**
   * Constructor
   * @param context
   */
  CSContext(Context context)
  {
    // Package-private; the static getContext factories are the public way in.
    _context = context;
  }
  
  /**
   * Get the Bridelin context that is managed by this CSContext
   * @return Bridelin Context
   */
  public Context getBridelinContext()
  {
    // Returns the same context object, so committing or rolling back through it also affects this
    // CSContext.
    return _context;
  }
  
}

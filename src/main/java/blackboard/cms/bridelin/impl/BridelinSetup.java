package blackboard.cms.bridelin.impl;

import blackboard.cms.apis.DirectoryCreationException;
import blackboard.cms.managecontentarea.ContentAreaUtil;
import blackboard.cms.recyclebin.RecycleBinManager;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.data.DefaultPermissions;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.log.LogServiceFactory;

import com.bridelin.common.api.PlugInException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.DocumentStore;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateTopLevelDirectoryData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemTopLevelDirectory;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;

/**
 * This class creates directories within the bridelin document store.
 */
public class BridelinSetup
{

  /**
   * globalSetup
   *
   * @param virtualServer VirtualServer
   * @throws PlugInException
   */
  public static void globalSetup(VirtualServer virtualServer) throws PlugInException
  {
    String docstoreName = BridelinData.getDocstoreName();

    try
    {
      Context adminContext = null;
      boolean commitSucceeded = false;

      try
      {
        adminContext = BridelinContextUtil.getContext();
        BridelinContextUtil.overrideSecurityManager(adminContext);

        // create all the top level directories
        createTopDirectory(virtualServer, BridelinData.Users.getTLDName(), docstoreName, true, adminContext);
        createTopDirectory(virtualServer, BridelinData.Courses.getTLDName(), docstoreName, true, adminContext);
        createTopDirectory(virtualServer, BridelinData.Orgs.getTLDName(), docstoreName, true, adminContext);
        createTopDirectory(virtualServer, BridelinData.Inst.getTLDName(), docstoreName, false, adminContext);
        createTopDirectory(virtualServer, BridelinData.Library.getTLDName(), docstoreName, false, adminContext);
        createTopPrivateDirectory(virtualServer, BridelinData.Internal.getTLDName(), docstoreName, adminContext);
        createPublicDirectory(virtualServer, BridelinData.getEReservesDirName(), true, adminContext);
        createPublicDirectory(virtualServer, BridelinData.getLibraryContentDirName(), false, adminContext);

        adminContext.commitContext();
        commitSucceeded = true;
      }
      finally
      {
        if(!commitSucceeded)
        {

          adminContext.rollbackContext();

        }

        BridelinContextUtil.restoreSecurityManager(adminContext); //Remember to return the bridelin system context
      }  // end finally
    }
    catch(Exception l_ex)
    {
      if(l_ex instanceof PlugInException)
      {
        throw (PlugInException)l_ex;
      }
      else
      {
        throw new PlugInException("Blackboard.internalSetup()", l_ex);
      }
    }
  }

  /**
   * createCourseRootDirectory
   *
   * @param virtualServer VirtualServer
   * @param crs Course
   * @param context Context
   * @throws PlugInException
   * @return FileSystemDirectory
   */

  public static FileSystemDirectory createCourseRootDirectory(VirtualServer virtualServer, Course crs, Context context)
    throws PlugInException
  {
    ContentSystemSettings.Docstore docstore =
    ContentSystemSettings.Docstore.Course;
    if(crs.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
    {
      docstore = ContentSystemSettings.Docstore.Organization;
    }
    long quota = docstore.getDefaultQuotaBytes();
      return createCourseRootDirectory(virtualServer, crs, context, quota);
  }

  public static FileSystemDirectory createCourseRootDirectory(VirtualServer virtualServer, Course crs,
                           Context context, long quota)
      throws PlugInException {

    try
    {

       //get the directory that contains the course's files from ContentArea
       //The get course home dir will return the home dir + user defined sub dir
       String courseDirName = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getHomeDirectory(crs);

       // no home directory, nothing to create
       if(courseDirName == null)
       {
         return null;
       }

       boolean isIndividualRBEnabled = false;
       {
         ContentSystemSettings.Docstore docstore =
         ContentSystemSettings.Docstore.Course;
         isIndividualRBEnabled =
         docstore.getRecycleBin().isAvailable()
          && docstore.getRecycleBin().getIsConverted();
       }

       //If content area is not enabled for the course, return null here
       if(!ContentAreaUtil.isContentAreaEnabled(courseDirName))
       {
         return null;
       }

      //Find the directory.
      FileSystemDirectory l_courseHomeDir =
      (FileSystemDirectory)FileSystem.findEntry(virtualServer,
         courseDirName, false,
         context);

      if(l_courseHomeDir == null)
      {
          String crsRootDir = FileSystemUtil.getParentFullName(courseDirName);
          String[] pathElements = FileSystemUtil.parseName(courseDirName);
          String child = pathElements[pathElements.length - 1];

        CreateDirectoryData l_dirData =
         new CreateDirectoryData(virtualServer, crsRootDir, child,
          "NO_USER@PUBLIC");
        l_dirData.setQuota(quota);
        l_dirData.setQuotaProtectedFlag(true);

         l_courseHomeDir = FileSystem.createDirectory(l_dirData, context);


        CourseMembership.Role[] roles =
          CourseMembership.Role.getValues();
        for(CourseMembership.Role role : roles)
        {
          DefaultPermissions defPerms;
          if(crs.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
          {
            defPerms = ContentSystemSettings.RolePermissions.Organization.getDefaultPermissions(role);
          }
          else
          {
            defPerms = ContentSystemSettings.RolePermissions.Course.getDefaultPermissions(role);
          }
          Boolean bRead = defPerms.getRead() ? Boolean.TRUE : null;
          Boolean bWrite = defPerms.getWrite() ? Boolean.TRUE : null;
          Boolean bDelete = defPerms.getDelete() ? Boolean.TRUE : null;
          Boolean bManage = defPerms.getManage() ? Boolean.TRUE : null;

          String rolePID = BlackboardCourseRoleGroup.buildBlackboardCourseRoleGroup(crs, role).getPrincipalID();
          DirectoryAccessControlEntry l_acl2 =
          ((DirectoryAccessControlEntry)l_courseHomeDir.getAccessControlEntry(rolePID));
          l_acl2.setAccessControlEntry
           (false,
            bRead,  // recursive read
            bWrite,  // recursive write
            bDelete,   // recursive delete
            bManage,   // recursive manage
            bRead,  // read
            bWrite,  // write
            bDelete,   // delete
            bManage);
        }

        if (isIndividualRBEnabled) {
            // Create the individual recycle bin for the course
            RecycleBinManager manager = RecycleBinManager.Default.getInstance();
            manager.createIndividualRecycleBin(l_courseHomeDir.getName());
        }

      }
      return l_courseHomeDir;
    } catch (Exception l_ex)
    {
      LogServiceFactory.getInstance().logError("Exception occurred in BridelinSetup.createCourseRootDirectory:", l_ex);

      if(l_ex instanceof PlugInException)
      {
        throw (PlugInException)l_ex;
      }
      else
      {
        throw new PlugInException("BlackboardSessionMgr.createCourseRootDirectory:" + (252) + " ", l_ex);
      }
    }
  }

    public static FileSystemDirectory createCourseLibraryDirectory(VirtualServer virtualServer,
                                                                   Course crs,
                                                                   Context context) throws PlugInException {

        try {

            FileSystemDirectory l_crsLibraryDir = null;

            //Check to see if eReserve(content library) is enabled
            if (!ContentSystemSettings.Area.EReserve.isAvailable())
            {
                return l_crsLibraryDir;
            }


            String crsRootDir = BridelinData.getEReservesDirName();

            createPublicDirectory(virtualServer, crsRootDir, true, context);
            if (crs.getServiceLevelType() != Course.ServiceLevel.COMMUNITY) {
                String courseDirName = (crsRootDir + "/" + crs.getCourseId());
                l_crsLibraryDir = (FileSystemDirectory)FileSystem.findEntry(virtualServer,
                        courseDirName, false,
                        context);

                if (l_crsLibraryDir == null) 
                {
                    CreateDirectoryData l_dirData = new CreateDirectoryData(virtualServer,
                            crsRootDir,
                            crs.getCourseId(),
                            "NO_USER@PUBLIC");
                    FileSystemDirectory l_newDir = FileSystem.createDirectory(l_dirData,
                            context);
                    l_crsLibraryDir = l_newDir;

                    //create group access to the directory
                    String pid = BlackboardCourseGroup.buildBlackboardCourseGroup(crs).getPrincipalID();
                    DirectoryAccessControlEntry l_acl2 = ((DirectoryAccessControlEntry)l_newDir.
                            getAccessControlEntry(pid));

                    l_acl2.setAccessControlEntry(false, Boolean.TRUE, Boolean.FALSE,
                            Boolean.FALSE, Boolean.FALSE,
                                                 Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);

                    CourseMembership.Role[] roles = CourseMembership.Role.getValues();
                    for (CourseMembership.Role role : roles) 
                    {
                        DefaultPermissions defPerms = ContentSystemSettings.RolePermissions.Course.getDefaultPermissions(role);
                        Boolean bRead = defPerms.getRead() ? Boolean.TRUE : null;
                        Boolean bWrite = defPerms.getWrite() ? Boolean.TRUE : null;
                        Boolean bDelete = defPerms.getDelete() ? Boolean.TRUE : null;
                        Boolean bManage = defPerms.getManage() ? Boolean.TRUE : null;

                        String rolePID = BlackboardCourseRoleGroup.buildBlackboardCourseRoleGroup(crs, role).getPrincipalID();
                        l_acl2 = ((DirectoryAccessControlEntry)l_newDir.
                                getAccessControlEntry(rolePID));
                        l_acl2.setAccessControlEntry(false,
                                                     
                                                     bRead, // recursive read
                                                     bWrite, // recursive write
                                                     bDelete, // recursive delete
                                                     bManage, // recursive manage
                                                     bRead, // read
                                                     bWrite, // write
                                                     bDelete, // delete
                                                     bManage);
                    }

                }
            }

            return l_crsLibraryDir;
        } catch (Exception l_ex) {
            LogServiceFactory.getInstance().logError("Exception occurred in BridelinSetup.createCourseLibraryDirectory:",
                    l_ex);

            if (l_ex instanceof PlugInException) {
                throw (PlugInException)l_ex;
            } else {
                throw new PlugInException("BlackboardSessionMgr.createCourseLibraryDirectory:" + 
                        (707) + " ",
                        l_ex);
            }
        }
    }


  /**
   * createPublicDirectory
   *
   * @param virtualServer VirtualServer
   * @param dirPath String
   * @param customDir boolean
   * @param context Context
   * @throws PlugInException
   */
  public static void createPublicDirectory(VirtualServer virtualServer, String dirPath,
                            boolean customDir, Context context) throws PlugInException
    {

    try
    {
      //Custom directories get neither recursive read for authenticated users
      //nor write permission for the admin.
      Boolean recurseRead = !customDir;
      Boolean adminCanWrite =  customDir ? Boolean.FALSE : Boolean.TRUE;

      //Remove the extra slashes.
      dirPath = BridelinUtil.removeExtraSlashes(dirPath);

      //Establish substring bounds based on the position of the last slash
      //character
      int lastSlash = dirPath.lastIndexOf("/");
      String parentDirName = dirPath.substring(0,lastSlash);
      String thisDirName = dirPath.substring(lastSlash+1, dirPath.length());

      //Return if you have top level directory or greater
      if (parentDirName.equals(""))
      {
        return;
      }

      //Find the directory.
      FileSystemDirectory l_dir = (FileSystemDirectory)FileSystem.findEntry(virtualServer, dirPath, false, context);

      if(l_dir == null)
      {
        //If the parent directory doesn't exist and the parent directory isn't
	//a top level directory, then recurse up the tree (depth first).
	createPublicDirectory(virtualServer,parentDirName,customDir,context);

	//When you get here the parent directory must exist.  Create the
	//directory owned by the public no-user principal.
	CreateDirectoryData l_dirData = new CreateDirectoryData(virtualServer,parentDirName, thisDirName
          , "NO_USER@PUBLIC");

	FileSystemDirectory l_newDir = FileSystem.createDirectory(l_dirData,context);

        //Give the admin role group permissions on the directory
	DirectoryAccessControlEntry l_acl = ((DirectoryAccessControlEntry)l_newDir.getAccessControlEntry(BlackboardSystemRoleGroup.buildBlackboardSystemRoleGroup(User.SystemRole.SYSTEM_ADMIN).getPrincipalID()));

        //You need to grant write permissions to the admin or things like creating
        //a private directory under the library directory will cause trouble.
        l_acl.setAccessControlEntry(false,Boolean.TRUE,adminCanWrite,Boolean.FALSE,Boolean.TRUE,Boolean.TRUE,Boolean.TRUE,Boolean.TRUE,Boolean.TRUE);


        DirectoryAccessControlEntry l_acl3 = ((DirectoryAccessControlEntry)l_newDir.getAccessControlEntry("AUTHENTICATED@PUBLIC"));

	l_acl3.setAccessControlEntry(false,Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, recurseRead, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);

      }
    } catch (Exception l_ex)
    {
      LogServiceFactory.getInstance().logError("Exception occurred in BridelinSetup.createPublicDirectory:", l_ex);

      if(l_ex instanceof PlugInException)
      {
        throw (PlugInException)l_ex;
      }
      else
      {
        throw new PlugInException("BlackboardSessionMgr.createPublicDirectory:" + (707) + " ", l_ex);
      }
    }
  }

    /**
     * createSubDirectory
     *
     * @param virtualServer VirtualServer
     * @param dirPath String
     * @param context Context
     * @throws PlugInException, DirectoryCreationException
     * Unlike createPublicDirectory, no permissions are set and the owner
     * principal ID is taken from the parent directory, which must already exist.
     * This is useful when you have to create small directories under the course root.
*/
    public static void createSubDirectory(VirtualServer virtualServer,
                                                      String dirPath,
                                                      Context context) throws PlugInException, DirectoryCreationException {

        try {
            //Remove the extra slashes.
            dirPath = BridelinUtil.removeExtraSlashes(dirPath);

            //Establish substring bounds based on the position of the last slash
            //character
            int lastSlash = dirPath.lastIndexOf("/");
            String parentDirName = dirPath.substring(0, lastSlash);
            String thisDirName = dirPath.substring(lastSlash + 1, dirPath.length());

            //Return if you have top level directory or greater
            if (parentDirName.equals("")) {
                return;
            }

            //Find the directory.
            FileSystemDirectory l_dir =
                (FileSystemDirectory)FileSystem.findEntry(virtualServer, dirPath,
                                                          false,
                                                          context);

            if (l_dir == null) {
                //The parent directory must exist; the new directory is owned
                //by the owner of the parent directory.
                FileSystemDirectory l_parent_dir = (FileSystemDirectory)FileSystem.findEntry(virtualServer,
                                                                                             parentDirName,
                                                                                             false,
                                                                                             context);
                if (l_parent_dir == null) {
                    throw new DirectoryCreationException(DirectoryCreationException.PARENT_DOES_NOT_EXIST, "The parent directory " + parentDirName + " does not exist.");
                }
                CreateDirectoryData l_dirData =
                    new CreateDirectoryData(virtualServer, parentDirName, thisDirName,
                                            l_parent_dir.getEntryOwnerPrincipalID());

                FileSystem.createDirectory(l_dirData, context);
                //Private directories will not get anything set.

            }
        } catch (Exception l_ex) {
            LogServiceFactory.getInstance().logError("Exception occurred in BridelinSetup.createSubDirectory:",
                                                     l_ex);

            if (l_ex instanceof PlugInException) {
                throw (PlugInException)l_ex;
            } else if (l_ex instanceof DirectoryCreationException)
            {
                throw (DirectoryCreationException)l_ex;

            } else {
              l_ex.printStackTrace();
                throw new PlugInException("BlackboardSessionMgr.createSubDirectory:" + (707) + " ",
                                          l_ex);
            }
        }
    }

  /**
   * createTopDirectory
   *
   * @param virtualServer VirtualServer
   * @param dirName String
   * @param context Context
   * @throws PlugInException
   */
  public static void createTopDirectory(VirtualServer virtualServer, String dirName,
                                        Context context) throws PlugInException {

    createTopDirectory(virtualServer, dirName,
                       BridelinData.getDocstoreName(), true,
                       context);
  }

  /** Creates the top directory for the site
   * @param virtualServer the bridelin virtual server
   * @param dirName The name of the directory to create
   * @param docStoreName the name of the docstore
   * @param customDir true if authenticated users get no recursive read and the admin no write permission
   * @param context the bridelin context
   * @throws PlugInException This is thrown if a PlugInException is throw either by a call to this method from under the method
   * OR an exception is encountered while executing the stuff in this method.
   * @return FileSystemDirectory This is the existing or newly created top-level directory.
   */

  public static FileSystemDirectory createTopDirectory(VirtualServer virtualServer, String dirName, String docStoreName, boolean customDir, Context context)
    throws PlugInException
  {

      try
      {

          Boolean recurseRead = !customDir;
          Boolean adminCanCreate =  customDir ? Boolean.FALSE : Boolean.TRUE;

          //Check the existance of the dir (The findEntry assumes a relative path with the docstore tail stripped out)
          FileSystemDirectory l_userHomeDir = (FileSystemDirectory)FileSystem.findEntry(virtualServer, dirName, false, context);

          //If the directory already exists, return it.
          if(l_userHomeDir == null)
          {
              DocumentStore ds = DocumentStore.findDocumentStoreByDisplayName(docStoreName);

              //Create the top level directory in the document store.
              CreateTopLevelDirectoryData l_dirData = new CreateTopLevelDirectoryData(virtualServer, dirName, ds.getName(), "NO_USER@PUBLIC");

              FileSystemTopLevelDirectory l_newTopLevelDir = FileSystem.createTopLevelDirectory(l_dirData, context);

              FileSystemDirectory l_newDir = l_newTopLevelDir.getFileSystemDirectory(true, context);

              //Give the admin role group permissions on the directory
              DirectoryAccessControlEntry l_acl2 = ((DirectoryAccessControlEntry)l_newDir.getAccessControlEntry(BlackboardSystemRoleGroup.buildBlackboardSystemRoleGroup(User.SystemRole.SYSTEM_ADMIN).getPrincipalID()));
                l_acl2.setAccessControlEntry(false,Boolean.TRUE,adminCanCreate,Boolean.FALSE,Boolean.TRUE,Boolean.TRUE,Boolean.TRUE,Boolean.TRUE,Boolean.TRUE);

              DirectoryAccessControlEntry l_acl3 = ((DirectoryAccessControlEntry)l_newDir.getAccessControlEntry("AUTHENTICATED@PUBLIC"));
              l_acl3.setAccessControlEntry(false,Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, recurseRead, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
              return l_newDir;
          }
          return l_userHomeDir;
      } catch (Exception l_ex)
      {
        LogServiceFactory.getInstance().logError("Exception occurred in BridelinSetup.createTopDirectory:", l_ex);
        if(l_ex instanceof PlugInException)
        {
            throw (PlugInException)l_ex;
        } else
        {
            throw new PlugInException("Exception occurred in BridelinSetup.createTopDirectory: ", l_ex);
        }
      }
  }


  /** Creates a private top directory for the site
   * @param virtualServer the bridelin virtual server
   * @param dirName The name of the directory to create
   * @param docStoreName the name of the docstore
   * @param context the bridelin context
   * @throws PlugInException This is thrown if a PlugInException is throw either by a call to this method from under the method
   * OR an exception is encountered while executing the stuff in this method.
   * @return FileSystemDirectory This is the existing or newly created top-level directory.
   * Unlike createTopDirectory, this method grants no permissions to authenticated users or
   * to the admin. This allows you to create private user data areas (plugins etc.) under a parent area
   */

  public static FileSystemDirectory createTopPrivateDirectory(VirtualServer virtualServer, String dirName, String docStoreName, Context context)
    throws PlugInException
  {

      try
      {
          //Check the existance of the dir (The findEntry assumes a relative path with the docstore tail stripped out)
          FileSystemDirectory l_userHomeDir = (FileSystemDirectory)FileSystem.findEntry(virtualServer, dirName, false, context);

          //If the directory already exists, return it.
          if(l_userHomeDir == null)
          {
              DocumentStore ds = DocumentStore.findDocumentStoreByDisplayName(docStoreName);

              //Create the top level directory in the document store.
              CreateTopLevelDirectoryData l_dirData = new CreateTopLevelDirectoryData(virtualServer, dirName, ds.getName(), "NO_USER@PUBLIC");

              FileSystemTopLevelDirectory l_newTopLevelDir = FileSystem.createTopLevelDirectory(l_dirData, context);

              FileSystemDirectory l_newDir = l_newTopLevelDir.getFileSystemDirectory(true, context);

              return l_newDir;
          }
          return l_userHomeDir;

      } catch (Exception l_ex)
      {
        LogServiceFactory.getInstance().logError("Exception occurred in BridelinSetup.createTopDirectory:", l_ex);
        if(l_ex instanceof PlugInException)
        {
            throw (PlugInException)l_ex;
        } else
        {
            throw new PlugInException("Exception occurred in BridelinSetup.createTopDirectory: ", l_ex);
        }
      }
  }
}

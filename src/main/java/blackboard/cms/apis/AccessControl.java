package blackboard.cms.apis;

import blackboard.cms.filesystem.CSContext;
import blackboard.cms.filesystem.CSEntry;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BlackboardCourseGroup;
import blackboard.cms.bridelin.impl.BlackboardCourseRoleGroup;
import blackboard.cms.bridelin.impl.BlackboardInstitutionRoleGroup;
import blackboard.cms.bridelin.impl.BlackboardUser;

/**
 * Holds a number of utility methods for updating file system access control entries.
 *
 */
public class AccessControl
{
  /**
   * Updates the ACE for the specified entry and user id.  Recursive is true.
   * The inherited flags are set to the same values as the direct flags.
   *
   */
  public static void updateAccessControlForUser(
      String path, String username,
      boolean bRead, boolean bWrite,
      boolean bDelete, boolean bManage)
      throws AccessControlException
  {
    try
    {
      // Verify that the user exists.
      blackboard.data.user.User usr = blackboard.persist.user.UserDbLoader.Default.getInstance().loadByUserName(username);
      String principalId = getPrincipalIdForUser(usr);

      // now update the ace
      updateAccessControl(
          path, principalId, true, 
          bRead, bWrite, bDelete, bManage, true);
    }
    catch(blackboard.persist.KeyNotFoundException knfe)
    {
      throw new AccessControlException(
          AccessControlException.USER_DOES_NOT_EXIST, 
          "The user " + username + " does not exist.");
    }
    catch(blackboard.persist.PersistenceException pe)
    {
      throw new RuntimeException(pe);
    }
  }
  
  /**
   * Calls Bridelin to update the permissions for the specified users.
   * 
   * @param originalUser The user on whose behalf the permissions are set.  The
   *        change is only made where the context is a super user, or this user
   *        owns or may manage the entry.
   * @param csLinks A list of csLinks to files or directories contained within
   *        the file system.
   * @param usernames A list of Blackboard usernames.  These users will have their
   *        permissions setup the specified csLinks.
   * @param bRead Whether or not the listed users will have read permissions.
   * @param bWrite Whether or not the listed users will have write permissions.
   * @param bDelete Whether or not the listed users will have delete permissions.
   * @param bManage Whether or not the listed users will have manage (set permissions)
   *        permissions.
   * 
   * @throws AccessControlException Thrown if one of the entries does not exist.
   */
  public static void updateAccessControlForUsers(
      blackboard.data.user.User originalUser,
      java.util.List<String> csLinks,
      java.util.List<String> usernames,
      boolean bRead, boolean bWrite, boolean bDelete, boolean bManage)
      throws AccessControlException
  {
    String origUser = getPrincipalIdForUser(originalUser);
    java.util.List<String> pids = new java.util.ArrayList<String>();
    
    for(String username :  usernames)
    {
      pids.add(getPrincipalIdForUsername(username));
    }
    
    updateAccessControl(origUser, csLinks, pids, true, bRead, bWrite, bDelete, bManage);
  }
  
  /**
   * Calls Bridelin to update the permissions for a list of csLinks that has been previously
   * created.  These permissions apply to all authenticated accounts.
   * 
   * @param originalUser The user on whose behalf the permissions are set.  The
   *        change is only made where the context is a super user, or this user
   *        owns or may manage the entry.
   * @param csLinks A list of csLinks to files or directories contained within
   *        the file system.
   * @param bRead Whether or not all accounts will have read permissions.
   * @param bWrite Whether or not all accounts will have write permissions.
   * @param bDelete Whether or not all accounts will have delete permissions.
   * @param bManage Whether or not all accounts will have manage (set permissions)
   *        permissions.
   * 
   * @throws AccessControlException Thrown if one of the entries does not exist.
   */
  public static void updateAccessControlForAllSystemAccounts(
      blackboard.data.user.User originalUser,
      java.util.List<String> csLinks,
      boolean bRead, boolean bWrite, boolean bDelete, boolean bManage)
      throws AccessControlException
  {
    String origUser = getPrincipalIdForUser(originalUser);
    java.util.List<String> pids = new java.util.ArrayList<String>();
    
    pids.add("AUTHENTICATED@PUBLIC");
    
    updateAccessControl(origUser, csLinks, pids, true, bRead, bWrite, bDelete, bManage);
  }
  
  /**
   * Calls Bridelin to update the permissions for a list of csLinks that has been previously
   * created for the public account.
   * 
   * @param originalUser The user on whose behalf the permissions are set.  The
   *        change is only made where the context is a super user, or this user
   *        owns or may manage the entry.
   * @param csLinks A list of csLinks to files or directories contained within
   *        the file system.
   * @param bRead Whether or not the public accounts will have read permissions.
   * @param bWrite Whether or not the public accounts will have write permissions.
   * @param bDelete Whether or not the public accounts will have delete permissions.
   * @param bManage Whether or not the public accounts will have manage (set permissions)
   *        permissions.
   * 
   * @throws AccessControlException Thrown if one of the entries does not exist.
   */
  public static void updateAccessControlForPublic(
      blackboard.data.user.User originalUser,
      java.util.List<String> csLinks,
      boolean bRead, boolean bWrite, boolean bDelete, boolean bManage)
      throws AccessControlException
  {
    String origUser = getPrincipalIdForUser(originalUser);
    java.util.List<String> pids = new java.util.ArrayList<String>();
    
    pids.add("ALL_PRINCIPALS@PUBLIC");
    
    updateAccessControl(origUser, csLinks, pids, true, bRead, bWrite, bDelete, bManage);
  }
  
  /**
   * Calls Bridelin to update the permissions for a list of csLinks that has been previously
   * created for the unauthenticated account.
   * 
   * @param originalUser The user on whose behalf the permissions are set.  The
   *        change is only made where the context is a super user, or this user
   *        owns or may manage the entry.
   * @param csLinks A list of csLinks to files or directories contained within
   *        the file system.
   * @param bRead Whether or not the unauthenticated account will have read permissions.
   * @param bWrite Whether or not the unauthenticated account will have write permissions.
   * @param bDelete Whether or not the unauthenticated account will have delete permissions.
   * @param bManage Whether or not the unauthenticated account will have manage (set permissions)
   *        permissions.
   * 
   * @throws AccessControlException Thrown if one of the entries does not exist.
   */
  public static void updateAccessControlForUnauthenticated(
      blackboard.data.user.User originalUser,
      java.util.List<String> csLinks,
      boolean bRead, boolean bWrite, boolean bDelete, boolean bManage)
      throws AccessControlException
  {
    String origUser = getPrincipalIdForUser(originalUser);
    java.util.List<String> pids = new java.util.ArrayList<String>();
    
    pids.add(com.bridelin.security.api.PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID);
    
    updateAccessControl(origUser, csLinks, pids, true, bRead, bWrite, bDelete, bManage);
  }
  
  /**
   * Calls Bridelin to update the permissions for the specified courses.
   * 
   * @param originalUser The user on whose behalf the permissions are set.  The
   *        change is only made where the context is a super user, or this user
   *        owns or may manage the entry.
   * @param csLinks A list of csLinks to files or directories contained within
   *        the file system.
   * @param courseIds A list of Blackboard course Ids.  These courses will have 
   *        their permissions setup for the specified csLinks.
   * @param bRead Whether or not the listed courses will have read permissions.
   * @param bWrite Whether or not the listed courses will have write permissions.
   * @param bDelete Whether or not the listed courses will have delete permissions.
   * @param bManage Whether or not the listed courses will have manage (set permissions)
   *        permissions.
   * 
   * @throws AccessControlException Thrown if one of the entries does not exist.
   */
  public static void updateAccessControlForCourses(
      blackboard.data.user.User originalUser,
      java.util.List<String> csLinks,
      java.util.List<String> courseIds,
      boolean bRead, boolean bWrite, boolean bDelete, boolean bManage)
      throws AccessControlException
  {
    String origUser = getPrincipalIdForUser(originalUser);
    java.util.List<String> pids = new java.util.ArrayList<String>();
    
    for(String courseId :  courseIds)
    {
      pids.add(BlackboardCourseGroup.toBridelinGroupPrincipalID(courseId));
    }
    
    updateAccessControl(origUser, csLinks, pids, true, bRead, bWrite, bDelete, bManage);
  }
  
  /**
   * Calls Bridelin to update the permissions for the specified institution roles.
   * 
   * @param originalUser The user on whose behalf the permissions are set.  The
   *        change is only made where the context is a super user, or this user
   *        owns or may manage the entry.
   * @param csLinks A list of csLinks to files or directories contained within
   *        the file system.
   * @param roles A list of Blackboard PortalRole.  These roles will have their
   *        permissions setup for the specified csLinks.
   * @param bRead Whether or not the listed roles will have read permissions.
   * @param bWrite Whether or not the listed roles will have write permissions.
   * @param bDelete Whether or not the listed roles will have delete permissions.
   * @param bManage Whether or not the listed roles will have manage (set permissions)
   *        permissions.
   * 
   * @throws AccessControlException Thrown if one of the entries does not exist.
   */
  public static void updateAccessControlForInstitutionRoles(
      blackboard.data.user.User originalUser,
      java.util.List<String> csLinks,
      java.util.List<blackboard.data.role.PortalRole> roles,
      boolean bRead, boolean bWrite, boolean bDelete, boolean bManage)
      throws AccessControlException
  {
    String origUser = getPrincipalIdForUser(originalUser);
    java.util.List<String> pids = new java.util.ArrayList<String>();
    
    for(blackboard.data.role.PortalRole role :  roles)
    {
      pids.add(BlackboardInstitutionRoleGroup.toBridelinGroupPrincipalID(role.getRoleID()));
    }
    
    updateAccessControl(origUser, csLinks, pids, true, bRead, bWrite, bDelete, bManage);
  }
  
  /**
   * Updates the ACE for the specified entry and course id.  Recursive is true.
   * The inherited flags are set to the same values as the direct flags.
   */
  public static void updateAccessControlForCourse(
      String path, String courseId,
      boolean bRead, boolean bWrite,
      boolean bDelete, boolean bManage)
      throws AccessControlException
  {
    try
    {
      blackboard.data.course.Course crs = blackboard.persist.course.CourseDbLoader.Default.getInstance().loadByCourseId(courseId);
      String principalId = BlackboardCourseGroup.toBridelinGroupPrincipalID(crs.getCourseId());

      // now update the ace
      updateAccessControl(
          path, principalId, true, 
          bRead, bWrite, bDelete, bManage, true);
    }
    catch(blackboard.persist.KeyNotFoundException knfe)
    {
      throw new AccessControlException(
          AccessControlException.COURSE_DOES_NOT_EXIST, 
          "The course " + courseId + " does not exist.");
    }
    catch(blackboard.persist.PersistenceException pe)
    {
      throw new RuntimeException(pe);
    }
  }
  
  /**
   * Updates the ACE for the specified entry and course role.  Recursive is true.
   * The inherited flags are set to the direct flags only if bSetInherited is true.
   */
  public static void updateAccessControlForCourseRole(
      String path, blackboard.data.course.Course crs,
      blackboard.data.course.CourseMembership.Role role,
      boolean bRead, boolean bWrite,
      boolean bDelete, boolean bManage,
      boolean bSetInherited)
      throws AccessControlException
  {
    String principalId = BlackboardCourseRoleGroup.toBridelinGroupPrincipalID(crs.getCourseId(), role);

    // update the ace
    updateAccessControl(
        path, principalId, true,
        bRead, bWrite, bDelete, bManage, bSetInherited);
  }
  
  /**
   * Updates the ACE for the specified entry, course, and course role.  Recursive is true.
   * The inherited flags are set to the same values as the direct flags.
   */
  public static void updateAccessControlForCourseRole(
      String path, String courseId,
      blackboard.data.course.CourseMembership.Role role,
      boolean bRead, boolean bWrite,
      boolean bDelete, boolean bManage)
      throws AccessControlException
  {
    try
    {
      blackboard.data.course.Course c = blackboard.persist.course.CourseDbLoader.Default.getInstance().loadByCourseId(courseId);
      updateAccessControlForCourseRole(path, c, role, bRead, bWrite, bDelete, bManage, true);
    }
    catch(blackboard.persist.KeyNotFoundException knfe)
    {
      throw new AccessControlException(
          AccessControlException.COURSE_DOES_NOT_EXIST, 
          "The course " + courseId + " does not exist.");
    }
    catch(blackboard.persist.PersistenceException pe)
    {
      throw new RuntimeException(pe);
    }
  }
  
  /**
   * Updates the ACE for the specified entry and principal id.
   */
  public static void updateAccessControl(
      String path, String principalId, boolean recursive,
      boolean bRead, boolean bWrite,
      boolean bDelete, boolean bManage,
      boolean bSetInherited)
      throws AccessControlException
  {
    com.bridelin.security.api.Context ctx = null;
    
    try
    {
      // Get a context and pop up the security manager.
      ctx = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(ctx);
      
      // Find the entry.
      com.bridelin.storageServer.api.FileSystemEntry fse = null;
      
      fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(path, ctx);
      
      // is it not null?
      if(fse == null)
      {
        throw new AccessControlException(
            AccessControlException.ENTRY_DOES_NOT_EXIST,
            "The entry " + path + " does not exist.");
      }
      
      // if file?
      if(fse instanceof com.bridelin.storageServer.api.FileSystemFile)
      {
        // update the permissions
        fse.getAccessControlEntry(principalId).setAccessControlEntry(bRead, bWrite, bDelete, bManage);        
      }
      else
      // if directory?
      if(fse instanceof com.bridelin.storageServer.api.FileSystemDirectory)
      {
        // update the permissions
        com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry dae =
          (com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry) fse.getAccessControlEntry(principalId);        

        if(bSetInherited)
        {
          dae.setAccessControlEntry(
              recursive,
              bRead, bWrite, bDelete, bManage,
              bRead, bWrite, bDelete, bManage);
        }
        else
        {
          dae.setAccessControlEntry(
              recursive,
              bRead, bWrite, bDelete, bManage,
              false, false, false, false);
        }
      }
    }
    catch(Exception e)
    {
      if(e instanceof AccessControlException)
        throw (AccessControlException)e;
      
      throw new RuntimeException(e);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }
  
  @SuppressWarnings("unchecked")
  public static void updateAccessControl(
      String originalPrincipalId,
      java.util.List<String> csLinks,
      java.util.List<String> principalIds,
      boolean recursive,
      boolean bRead, boolean bWrite,
      boolean bDelete, boolean bManage)
      throws AccessControlException
  {
    com.bridelin.security.api.Context ctx = null;

    // Get a context and pop up the security manager.
    ctx = BridelinContextUtil.getContext();
    BridelinContextUtil.overrideSecurityManager(ctx);

    CSContext csContext = CSContext.getContext(ctx);
    CSEntry csentry = null;
    
    try
    {
    for(String cslink : csLinks)
    {
      
      com.bridelin.storageServer.api.FileSystemEntry fse = null;
      
      try
      {
        csentry = csContext.findEntry(cslink);
        fse = csentry.getFileSystemEntry();
      }
      catch(IllegalArgumentException iae)
      {}
      
      if(fse == null)
      {
        // Rollback just in case it is needed.
        if(csContext != null) csContext.rollback();

        throw new AccessControlException(
            AccessControlException.ENTRY_DOES_NOT_EXIST,
            "The entry " + cslink + " does not exist.");
      }
      
      // Iterate over the list of principals.
      for(String pid : principalIds)
      {
        try
        {
          // If this is a file...
          if(fse instanceof com.bridelin.storageServer.api.FileSystemFile)
          {
            // Only proceed if the super user is modifying the entry, the original user
            // owns it, or the original user may manage it.
            if(
                csContext.isSuperUser() || /* super user is modifiying directory */
                fse.getEntryOwnerPrincipalID().equalsIgnoreCase(originalPrincipalId) || /* Owner is modifying directory */
                csentry.getAccessControlEntry(originalPrincipalId).canManage() /* Original user may manage directory */
              )
            {
              // update the permissions
              fse.getAccessControlEntry(pid).setAccessControlEntry(bRead, bWrite, bDelete, bManage);
            }
          }
          // If a directory...
          else
          if(fse instanceof com.bridelin.storageServer.api.FileSystemDirectory)
          {
            // Check if the ace for the original user can be read.
            com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry dae =
              (com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry)
              fse.getAccessControlEntry(originalPrincipalId);
            
            // Only proceed if the super user is modifying the entry, the original user
            // owns it, or the original user may manage it.
            if(
                csContext.isSuperUser() || /* super user is modifiying directory */
                fse.getEntryOwnerPrincipalID().equalsIgnoreCase(originalPrincipalId) || /* Owner is modifying directory */
                (dae != null && dae.isPermissionable()) /* Original user may manage directory */
              )
            {
              dae =
                  (com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry)
                  fse.getAccessControlEntry(pid);
              
              // update the permissions
              dae.setAccessControlEntry(
                  recursive,
                  bRead, bWrite, bDelete, bManage,
                  false, false, false, false);
            }
          }
        }
        catch(com.bridelin.common.api.BridelinException e)
        {
          throw new RuntimeException(e);
        }
      } // for all the principals.
    } // for each file of the list

      if(csContext != null)
      {
        try
        {
          csContext.commit();
        }
        catch(com.bridelin.common.api.BridelinException e)
        {
          throw new RuntimeException(e);
        }
      }
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }
  
  /** Grants read, write and manage (but not delete) access, and all inherited
   *  access, to each listed principal.
   *
   *  @param      path            path
   *  @param      principalList   List of userids ie. (ALL_PRINCIPALS@PUBLIC)
   */
  public static void updateAccessPermissions(String path, java.util.List<String> principalList)
      throws AccessControlException
  {
    com.bridelin.security.api.Context ctx = null;
    try
    {
      // Get a context and pop up the security manager.
      ctx = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(ctx);

      com.bridelin.storageServer.api.FileSystemEntry fse = null;
      
      try
      {
        fse = com.bridelin.storageServer.api.FileSystem.findEntry(
            com.bridelin.common.api.VirtualServer.getDefaultVirtualServer(), 
            path, true, ctx);
      }
      catch(IllegalArgumentException iae)
      {
        fse = null;
      }

      // Is this not NULL?
      if(fse == null)
      {
        throw new AccessControlException(
            AccessControlException.ENTRY_DOES_NOT_EXIST,
            "The entry " + path + " does not exist.");
      }

      // For each list in the principal list...
      for(String principalId : principalList)
      {
        com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry dae =
                (com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry)
                fse.getAccessControlEntry(principalId);

            // update the permissions.
            dae.setAccessControlEntry(
                Boolean.FALSE,
                Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.TRUE,
                Boolean.TRUE, Boolean.TRUE, Boolean.TRUE,  Boolean.TRUE);
      }
      
      // Commit the changes.
      ctx.commitContext();
    }
    catch(Exception e)
    {
      // Rollback just in case
      try
      {
        if(ctx != null) ctx.rollbackContext();
      }
      catch(com.bridelin.common.api.BridelinException xe)
      {
        // NOP
      }
      
      if(e instanceof AccessControlException)
        throw (AccessControlException)e;
      
      throw new RuntimeException(e);
    }
    finally
    {
      // Do not release the context.  It has been commited.
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }
  
  /** Removes the access control entries of the listed principals.  The public
   *  principals keep their entry with all access turned off.
   *
   *  @param      path            path
   *  @param      principalList   List of userids ie. (ALL_PRINCIPALS@PUBLIC)
   */
  public static void removeAccessPermissions(String path, java.util.List<String> principalList)
      throws AccessControlException
  {
    com.bridelin.security.api.Context ctx = null;
    try
    {
      // Get a context and pop up the security manager.
      ctx = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(ctx);

      com.bridelin.storageServer.api.FileSystemEntry fse = null;
      
      try
      {
        fse = com.bridelin.storageServer.api.FileSystem.findEntry(
            com.bridelin.common.api.VirtualServer.getDefaultVirtualServer(), 
            path, true, ctx);
      }
      catch(IllegalArgumentException iae)
      {
        fse = null;
      }

      // Is this not NULL?
      if(fse == null)
      {
        throw new AccessControlException(
            AccessControlException.ENTRY_DOES_NOT_EXIST,
            "The entry " + path + " does not exist.");
      }

      // For each list in the principal list...
      for(String principalId : principalList)
      {
        if("ALL_PRINCIPALS@PUBLIC".equalsIgnoreCase(principalId) ||
           "AUTHENTICATED@PUBLIC".equalsIgnoreCase(principalId))
        {
          // Turn off all access instead of deleting the public entries.
          com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry
            ace = (com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry) fse.getAccessControlEntry(principalId);
          ace.setAccessControlEntry(Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE);
        }
        else
        {
          // delete the acl for the user.
          fse.deleteAccessControlEntry(principalId);
        }
      }
      
      // Commit the changes.
      ctx.commitContext();
    }
    catch(Exception e)
    {
      // Rollback just in case
      try
      {
        if(ctx != null) ctx.rollbackContext();
      }
      catch(com.bridelin.common.api.BridelinException xe)
      {
        // NOP
      }
      
      if(e instanceof AccessControlException)
        throw (AccessControlException)e;
      
      throw new RuntimeException(e);
    }
    finally
    {
      // Do not release the context.  It has been commited.
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }
  
  /**
   * Gets the Bridelin principal id for the specified user.
   *
   */
  public static String getPrincipalIdForUser(blackboard.data.user.User user)
  {
    String principalID = null;
    
    try
    {
      // Get the principal ID.
      principalID = BlackboardUser.bbUserIdToBridelinPrincipalID(user.getId());
    }
    catch(blackboard.persist.PersistenceException pe)
    {
      blackboard.platform.log.LogServiceFactory.getInstance().logDebug("failure attempting principal match", pe);
    }
    
    return principalID;
  }
  
  /**
   * Gets the Bridelin principal id for the specified username.
   *
   */
  public static String getPrincipalIdForUsername(String username)
  {
    String principalID = null;
    
    try
    {
      blackboard.data.user.User user = 
        blackboard.persist.user.UserDbLoader.Default.getInstance().loadByUserName(username);
      
      // Get the principal id.
      principalID = BlackboardUser.bbUserIdToBridelinPrincipalID(user.getId());
    }
    catch(blackboard.persist.PersistenceException pe)
    {
      throw new RuntimeException(pe);
    }
    
    return principalID;
  }
}

package blackboard.cms.platform.contentsystem.manager.impl;

import blackboard.cms.apis.AccessControlException;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.cms.bridelin.impl.BlackboardCourseGroup;
import blackboard.cms.bridelin.impl.BlackboardCourseRoleGroup;
import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.data.Identifiable;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.metadata.FilePrincipal;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceURL;
import blackboard.platform.contentsystem.manager.SecurityManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ResourceUtil;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.RequestUtil;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.HTTPContext;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.webdav.api.WebdavLogic;
import com.bridelin.webdav.api.WebdavRequest;
import com.bridelin.webdav.api.WebdavStatus;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Every operation that touches storage takes a Bridelin context from BridelinContextUtil and
 * releases it in a finally block.
 */
public class SecurityManagerImpl implements SecurityManagerEx
{
  private static final String ALLOW_RESPONSE_HEADER = "Allow";

  /**
   * The recursive variants recurse only when the target is a directory. On a file they act like
   * their plain forms.
   */
  private enum PermissionAction
  {
    Grant,
    GrantRecursive,
    Revoke,
    RevokeRecursive,
    Purge,
    PurgeRecursive
  }

  /**
   * Grant the principal <tt>principalId</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt>.
   * 
   * @param location
   *          the resource's location
   * @param principalId
   *          the principal Id in Bridelin format
   * @param recurse
   *          a boolean to indicate to repeat the operation on all children to
   *          the parent
   * @param perms
   *          the permissions
   */
  public void grantPermissions(String location, String principalId, boolean recurse,
      PermissionType... perms) throws PersistenceException
  {
    PermissionAction action = PermissionAction.Grant;
    if (recurse)
    {
      action = PermissionAction.GrantRecursive;
    }
    processPermissions(location, principalId, action, perms);
  }

  /**
   * Grant the principal <tt>principalId</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt> on all children
   * 
   * @param location
   *          the resource's location
   * @param principalId
   *          the principal Id in Bridelin format
   * @param perms
   *          the permissions
   */
  public void grantPermissionsRecurse(String location, String principalId, PermissionType... perms)
      throws PersistenceException
  {
    processPermissions(location, principalId, PermissionAction.GrantRecursive, perms);
  }

  /**
   * Grant the principal of <tt>obj</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt>.
   * <p/>
   * The object types supported are Course, User, and CourseMembership
   * 
   * @param location
   *          the resource's location
   * @param obj
   *          the object whose principal receives the permissions
   * @param perms
   *          the permissions
   */
  public void grantPermissions(String location, Course obj, PermissionType... perms)
      throws PersistenceException
  {
    // The overloads without a recurse flag act on this entry only. The object is first mapped to a
    // principal id by getPrincipalIdByObject.
    grantPermissions(location, getPrincipalIdByObject(obj), false, perms);
  }

  /**
   * Grant the principal of <tt>obj</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt> using
   * <tt>recurse</tt> as a flag.
   * <p/>
   * The object types supported are Course, User, and CourseMembership
   * 
   * @param location
   *          the resource's location
   * @param obj
   *          the object whose principal receives the permissions
   * @param recurse
   *          a boolean to indicate to repeat the operation on all children to
   *          the parent
   * @param perms
   *          the permissions
   */
  public void grantPermissions(String location, Course obj, boolean recurse,
      PermissionType... perms) throws PersistenceException
  {
    grantPermissions(location, getPrincipalIdByObject(obj), recurse, perms);
  }

  /**
   * Grant the principal of <tt>obj</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt>.
   * <p/>
   * The object types supported are Course, User, and CourseMembership
   * 
   * @param location
   *          the resource's location
   * @param obj
   *          the object whose principal receives the permissions
   * @param perms
   *          the permissions
   */
  public void grantPermissions(String location, User obj, PermissionType... perms)
      throws PersistenceException
  {
    grantPermissions(location, getPrincipalIdByObject(obj), false, perms);
  }

  /**
   * Grant the principal <tt>ptoPrincipal</tt> the permissions set by
   * <tt>perms</tt> to the resource <tt>doc</tt>.
   * 
   * @param doc
   *          the resource
   * @param ptoPrincipal
   *          the principal Id
   * @param perms
   *          the permissions
   */
  public void grantPermissions(Resource doc, String ptoPrincipal, PermissionType... perms)
      throws PersistenceException
  {
    grantPermissions(doc.getLocation(), ptoPrincipal, false, perms);
  }

  /**
   * Grant the principal of <tt>obj</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt> using
   * <tt>recurse</tt> as a flag.
   * <p/>
   * The object types supported are Course, User, and CourseMembership
   * 
   * @param location
   *          the resource's location
   * @param obj
   *          the object whose principal receives the permissions
   * @param recurse
   *          a boolean to indicate to repeat the operation on all children to
   *          the parent
   * @param perms
   *          the permissions
   */
  public void grantPermissions(String location, User obj, boolean recurse, PermissionType... perms)
      throws PersistenceException
  {
    grantPermissions(location, getPrincipalIdByObject(obj), recurse, perms);
  }

  /**
   * Grant the principal of <tt>obj</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt>.
   * <p/>
   * The object types supported are Course, User, and CourseMembership
   * 
   * @param location
   *          the resource's location
   * @param obj
   *          the object whose principal receives the permissions
   * @param perms
   *          the permissions
   */
  public void grantPermissions(String location, CourseMembership obj, PermissionType... perms)
      throws PersistenceException
  {
    grantPermissions(location, getPrincipalIdByObject(obj), false, perms);
  }

  /**
   * Grant the principal of <tt>obj</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt> using
   * <tt>recurse</tt> as a flag.
   * <p/>
   * The object types supported are Course, User, and CourseMembership
   * 
   * @param location
   *          the resource's location
   * @param obj
   *          the object whose principal receives the permissions
   * @param recurse
   *          a boolean to indicate to repeat the operation on all children to
   *          the parent
   * @param perms
   *          the permissions
   */
  public void grantPermissions(String location, CourseMembership obj, boolean recurse,
      PermissionType... perms) throws PersistenceException
  {
    grantPermissions(location, getPrincipalIdByObject(obj), recurse, perms);
  }

  /**
   * Sets the read permission for all the content files of the original content
   * given to all the course users of the destination course.
   * 
   * @param originalContent
   *          the original content given
   * @param destCourse
   *          the destination course
   */
  public void grantReadForTargetCourseUsers(Content originalContent, Course destCourse)
      throws PersistenceException
  {
    List<ContentFile> files = originalContent.getContentFiles();
    Iterator<ContentFile> itr = files.iterator();
    while (itr.hasNext())
    {
      ContentFile file = itr.next();
      String bridelinIdUrl = file.getName();
      String bridelinId = null;
      // Only constructed resource URLs yield a permanent id. Files with empty or other names are
      // skipped without error.
      if (StringUtil.notEmpty(bridelinIdUrl) && ResourceUtil.isConstructedURL(bridelinIdUrl))
      {
        ResourceURL url = ContentSystemServiceExFactory.getInstance().getNavigationManager()
            .parseResourceLocation(bridelinIdUrl);
        bridelinId = url.getPermanentId();
      }

      if (StringUtil.isEmpty(bridelinId))
      {
        continue;
      }

      // Each file gets its own context and commit. A failure on a later file throws after earlier
      // files have already been made readable, and it does not undo them.
      Context context = BridelinContextUtil.getContext();
      try
      {
        // The security manager override covers both the lookup and the ACL change, and the finally
        // block restores it on every path.
        BridelinContextUtil.overrideSecurityManager(context);
        FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(bridelinId, context);
        // The grant goes to the destination course's group principal, so every member of that
        // course gains read, not single users.
        String principalId = BlackboardCourseGroup.toBridelinGroupPrincipalID(destCourse.getCourseId());
        BridelinFileSystemUtil.makeFileSystemEntryReadable(fse, principalId);
        context.commitContext();
      }
      catch (Exception e)
      {
        throw new PersistenceException(e);
      }
      finally
      {
        BridelinContextUtil.releaseContext(context);
        BridelinContextUtil.restoreSecurityManager(context);
      }
    }
  }

  /**
   * Determine if the specified permissions <tt>perm</tt> exist for
   * <tt>fromPrincipal</tt> on resource <tt>doc</tt>.
   * 
   * @param fromPrincipal
   *          principal Id to be checked
   * @param doc
   *          the resource's location to be checked
   * @param perm
   *          the permission to be checked
   * @return true or false
   */
  public boolean principalIdHasPermissions(String fromPrincipal, String doc, PermissionType... perm)
      throws PersistenceException
  {
    Context ctx = null;
    try
    {
      ctx = BridelinContextUtil.getContext();
      Principal pal = PrincipalManager.findPrincipalBase(fromPrincipal);
      return evaluatePermissions(ctx, pal, doc, perm);
    }
    catch (PersistenceException pe)
    {
      // A PersistenceException from evaluatePermissions is rethrown as is, so it is not wrapped
      // twice. The general catch covers failures in getting the context or finding the principal.
      throw pe;
    }
    catch (Exception exc)
    {
      throw new PersistenceException("Could not evaluate permissions", exc);
    }
    finally
    {
      // evaluatePermissions never releases the context it is given, so this method owns it and
      // releases it here.
      BridelinContextUtil.releaseContext(ctx);
    }
  }

  /**
   * Determine if the specified permissions <tt>perm</tt> exist for
   * <tt>fromPrincipal</tt> on resource <tt>doc</tt>.
   * 
   * @param fromPrincipal
   *          principal Id to be checked
   * @param doc
   *          the resource to be checked
   * @param perm
   *          the permission to be checked
   * @return true or false
   */
  public boolean principalIdHasPermissions(String fromPrincipal, Resource doc,
      PermissionType... perm) throws PersistenceException
  {
    return principalIdHasPermissions(fromPrincipal, doc.getLocation(), perm);
  }

  /**
   * Determine if the specified permissions <tt>perm</tt> exist for
   * <tt>fromPrincipal</tt> on resource <tt>doc</tt>.
   * 
   * @param fromPrincipal
   *          user object to be checked
   * @param doc
   *          the resource to be checked
   * @param perm
   *          the permission to be checked
   * @return true or false
   */
  public boolean userHasPermissions(User fromPrincipal, Resource doc, PermissionType... perm)
      throws PersistenceException
  {
    return principalIdHasPermissions(BlackboardUser.bbUserIdToBridelinPrincipalID(fromPrincipal
        .getId()), doc, perm);
  }

  /**
   * Revoke from the principal <tt>principalId</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt>.
   * 
   * @param location
   *          the resource's location
   * @param principalId
   *          the principal Id
   * @param recurse
   *          a boolean to indicate to repeat the operation on all children to
   *          the parent
   * @param perms
   *          the permissions
   */
  public void revokePermissions(String location, String principalId, boolean recurse,
      PermissionType... perms) throws PersistenceException
  {
    PermissionAction action = PermissionAction.Revoke;
    if (recurse)
    {
      action = PermissionAction.RevokeRecursive;
    }
    processPermissions(location, principalId, action, perms);
  }

  /**
   * Revoke from the principal <tt>principalId</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt> on all children
   * 
   * @param location
   *          the resource's location
   * @param principalId
   *          the principal Id
   * @param perms
   *          the permissions
   */
  public void revokePermissionsRecurse(String location, String principalId, PermissionType... perms)
      throws PersistenceException
  {
    processPermissions(location, principalId, PermissionAction.RevokeRecursive, perms);
  }

  /**
   * Revoke from the principal of <tt>obj</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt>.
   * <p/>
   * The object types supported are Course, User, and CourseMembership
   * 
   * @param location
   *          the resource's location
   * @param obj
   *          the object
   * @param perms
   *          the permissions to be revoked
   */
  public void revokePermissions(String location, Course obj, PermissionType... perms)
      throws PersistenceException
  {
    revokePermissions(location, getPrincipalIdByObject(obj), false, perms);
  }

  /**
   * Revoke from the principal of <tt>obj</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt>.
   * <p/>
   * The object types supported are Course, User, and CourseMembership
   * 
   * @param location
   *          the resource's location
   * @param obj
   *          the object
   * @param recurse
   *          a boolean to indicate to repeat the operation on all children to
   *          the parent
   * @param perms
   *          the permissions to be revoked
   */
  public void revokePermissions(String location, Course obj, boolean recurse,
      PermissionType... perms) throws PersistenceException
  {
    revokePermissions(location, getPrincipalIdByObject(obj), recurse, perms);
  }

  /**
   * Revoke from the principal of <tt>obj</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt>.
   * <p/>
   * The object types supported are Course, User, and CourseMembership
   * 
   * @param location
   *          the resource's location
   * @param obj
   *          the object
   * @param perms
   *          the permissions to be revoked
   */
  public void revokePermissions(String location, User obj, PermissionType... perms)
      throws PersistenceException
  {
    revokePermissions(location, getPrincipalIdByObject(obj), false, perms);
  }

  /**
   * Revoke from the principal of <tt>obj</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt>.
   * <p/>
   * The object types supported are Course, User, and CourseMembership
   * 
   * @param location
   *          the resource's location
   * @param obj
   *          the object
   * @param recurse
   *          a boolean to indicate to repeat the operation on all children to
   *          the parent
   * @param perms
   *          the permissions to be revoked
   */
  public void revokePermissions(String location, User obj, boolean recurse, PermissionType... perms)
      throws PersistenceException
  {
    revokePermissions(location, getPrincipalIdByObject(obj), recurse, perms);
  }

  /**
   * Revoke from the principal of <tt>obj</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt>.
   * <p/>
   * The object types supported are Course, User, and CourseMembership
   * 
   * @param location
   *          the resource's location
   * @param obj
   *          the object
   * @param perms
   *          the permissions to be revoked
   */
  public void revokePermissions(String location, CourseMembership obj, PermissionType... perms)
      throws PersistenceException
  {
    revokePermissions(location, getPrincipalIdByObject(obj), false, perms);
  }

  /**
   * Revoke from the principal of <tt>obj</tt> the permissions set by
   * <tt>perms</tt> to the resource at <tt>location</tt>.
   * <p/>
   * The object types supported are Course, User, and CourseMembership
   * 
   * @param location
   *          the resource's location
   * @param obj
   *          the object
   * @param recurse
   *          a boolean to indicate to repeat the operation on all children to
   *          the parent
   * @param perms
   *          the permissions to be revoked
   */
  public void revokePermissions(String location, CourseMembership obj, boolean recurse,
      PermissionType... perms) throws PersistenceException
  {
    revokePermissions(location, getPrincipalIdByObject(obj), recurse, perms);
  }

  /**
   * Remove the access control entry of the principal on the resource at
   * <tt>location</tt>.
   * 
   * @param location
   *          the starting location for the purge
   * @param principalId
   *          the principal whose entry is removed
   * @param recurse
   *          a boolean to indicate to repeat the operation on all children to
   *          the parent
   */
  public void purgePermissions(String location, String principalId, boolean recurse)
      throws PersistenceException
  {
    PermissionAction action = PermissionAction.Purge;
    if (recurse)
    {
      action = PermissionAction.PurgeRecursive;
    }
    processPermissions(location, principalId, action);
  }

  /**
   * Remove the access control entry of the principal on the resource at
   * <tt>location</tt> and its children.
   * 
   * @param location
   *          the starting location for the purge
   * @param principalId
   *          the principal whose entry is removed
   */
  public void purgePermissionsRecurse(String location, String principalId)
      throws PersistenceException
  {
    processPermissions(location, principalId, PermissionAction.PurgeRecursive);
  }

  /**
   * Remove the access control entry of the principal of <tt>obj</tt> on the
   * resource at <tt>location</tt>.
   * 
   * @param location
   *          the starting location for the purge
   * @param obj
   *          the object whose principal entry is removed
   */
  public void purgePermissions(String location, Course obj) throws PersistenceException
  {
    purgePermissions(location, getPrincipalIdByObject(obj), false);
  }

  /**
   * Remove the access control entry of the principal of <tt>obj</tt> on the
   * resource at <tt>location</tt>.
   * 
   * @param location
   *          the starting location for the purge
   * @param obj
   *          the object whose principal entry is removed
   * @param recurse
   *          a boolean to indicate to repeat the operation on all children to
   *          the parent
   */
  public void purgePermissions(String location, Course obj, boolean recurse)
      throws PersistenceException
  {
    purgePermissions(location, getPrincipalIdByObject(obj), recurse);
  }

  /**
   * Remove the access control entry of the principal of <tt>obj</tt> on the
   * resource at <tt>location</tt>.
   * 
   * @param location
   *          the starting location for the purge
   * @param obj
   *          the object whose principal entry is removed
   */
  public void purgePermissions(String location, User obj) throws PersistenceException
  {
    purgePermissions(location, getPrincipalIdByObject(obj), false);
  }

  /**
   * Remove the access control entry of the principal of <tt>obj</tt> on the
   * resource at <tt>location</tt>.
   * 
   * @param location
   *          the starting location for the purge
   * @param obj
   *          the object whose principal entry is removed
   * @param recurse
   *          a boolean to indicate to repeat the operation on all children to
   *          the parent
   */
  public void purgePermissions(String location, User obj, boolean recurse)
      throws PersistenceException
  {
    purgePermissions(location, getPrincipalIdByObject(obj), recurse);
  }

  /**
   * Remove the access control entry of the principal of <tt>obj</tt> on the
   * resource at <tt>location</tt>.
   * 
   * @param location
   *          the starting location for the purge
   * @param obj
   *          the object whose principal entry is removed
   */
  public void purgePermissions(String location, CourseMembership obj) throws PersistenceException
  {
    purgePermissions(location, getPrincipalIdByObject(obj), false);
  }

  /**
   * Remove the access control entry of the principal of <tt>obj</tt> on the
   * resource at <tt>location</tt>.
   * 
   * @param location
   *          the starting location for the purge
   * @param obj
   *          the object whose principal entry is removed
   * @param recurse
   *          a boolean to indicate to repeat the operation on all children to
   *          the parent
   */
  public void purgePermissions(String location, CourseMembership obj, boolean recurse)
      throws PersistenceException
  {
    purgePermissions(location, getPrincipalIdByObject(obj), recurse);
  }

  /**
   * Flag the security manager to rebuild the Bridelin context for current user.
   * this will remove permission information from memory, forcing the security
   * manager to recalculate on demand.
   */
  public void rebuildBridelinContext()
  {
    ContextManager cm = ContextManagerFactory.getInstance();
    blackboard.platform.context.Context bbCtx = cm.getContext();
    // The context user may be null; the overload below accepts that.
    User user = bbCtx.getUser();
    this.rebuildBridelinContext(user);
  }

  /**
   * Flag the security manager to rebuild the Bridelin context for supplied user.
   * this will remove permission information from memory, forcing the security
   * manager to recalculate on demand.
   */
  public void rebuildBridelinContext(User user)
  {
    com.bridelin.security.api.Context ctx = BridelinContextUtil.getContext(user);
    try
    {
      // A null user skips the cache flush, but the digest is still recalculated for the context's
      // user.
      if (user != null)
      {
        BlackboardUser.flushCache(user.getId().toExternalString());
      }
      // The "bb.bridelin.state" marker is present only while the group membership digest is
      // recalculated. The finally block removes it even when flushing or recalculation fails.
      ContextManagerFactory.getInstance().getContext().setAttribute("bb.bridelin.state", "clear");
      PrincipalManager.recalculateGroupMembershipDigest(ctx.getContextUser());

    }
    catch (Exception exc)
    {
      // Failures are swallowed after a debug log, so callers get no sign that the rebuild did not
      // happen.
      LogServiceFactory.getInstance().logDebug(
          "could not determine if admin override in place", exc);
    }
    finally
    {
      ContextManagerFactory.getInstance().getContext().removeAttribute("bb.bridelin.state");
      BridelinContextUtil.releaseContext(ctx);
    }
  }

  /**
   * Update access to a resource for a specific principal.
   * 
   * @param path
   *          The path to the resource.
   * @param principal
   *          the principal
   * @param bRead
   *          Permission
   * @param bWrite
   *          Permission
   * @param bDelete
   *          Permission
   * @param bManage
   *          Permission
   */
  public void updateAccessControl(String path, String principal, boolean bRead, boolean bWrite,
      boolean bDelete, boolean bManage) throws PersistenceException
  {
    updateAccessControl(path, principal, bRead, bWrite, bDelete, bManage, false);
  }

  @Override
  public void updateAccessControl(String path, String principal, boolean bRead, boolean bWrite,
      boolean bDelete, boolean bManagePermissions, boolean recursive) throws PersistenceException
  {
    Context ctx = null;
    try
    {
      ctx = BridelinContextUtil.getContext();
      FileSystemEntry fse = null;
      fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(path, ctx);
      // A missing entry throws AccessControlException, which the catch below wraps in a
      // PersistenceException.
      if (fse == null)
      {
        throw new AccessControlException(AccessControlException.ENTRY_DOES_NOT_EXIST,
            "The entry " + path + " does not exist.");
      }

      // The cast below relies on this check. Directory entries are handled through
      // DirectoryAccessControlEntry, and files through the plain entry.
      if (fse instanceof FileSystemDirectory)
      {
        AccessControlEntry temp = fse.getAccessControlEntry(principal);

        DirectoryAccessControlEntry dace = (DirectoryAccessControlEntry) temp;
        // When recursive, the same four flags fill both groups of four in the nine-argument call.
        // The order is the recursive flag, then read, write, delete, manage twice.
        if (recursive)
        {
          dace.setAccessControlEntry(recursive, bRead, bWrite, bDelete, bManagePermissions, bRead,
              bWrite, bDelete, bManagePermissions);
        }
        else
        {
          dace.setAccessControlEntry(Boolean.valueOf(bRead), Boolean.valueOf(bWrite),
              Boolean.valueOf(bDelete), Boolean.valueOf(bManagePermissions));
        }
      }
      else
      {

        AccessControlEntry ace = fse.getAccessControlEntry(principal);
        ace.setAccessControlEntry(bRead, bWrite, bDelete, bManagePermissions);
      }
    }
    catch (Exception e)
    {
      throw new PersistenceException(e);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }
  }

  /**
   * Maps a domain object to a Bridelin principal ID.
   * 
   * A null or unrecognized object is mapped to the AUTHENTICATED@PUBLIC
   * principal, except for caliper requests, which first consult the
   * registered group manager extensions.
   * 
   * Converter support for the following objects: - BbObject with complex
   * constructor requirements Course, CourseMembership - BbObject with simple
   * constructors User
   * 
   * @param obj
   *          BbObject
   */
  public String getPrincipalIdByObject(Identifiable obj)
  {
    StringBuilder sb = new StringBuilder();
    ContextManager cm = ContextManagerFactory.getInstance();
    blackboard.platform.context.Context ctx = cm.getContext();
    // no object, lowest common denominator
    if (obj == null)
    {
      sb.append("AUTHENTICATED@PUBLIC");
    }
    else if (obj instanceof Course)
    {
      Course crs = (Course) obj;
      sb.append(BlackboardCourseGroup.toBridelinGroupPrincipalID(crs.getCourseId()));
    }
    else if (obj instanceof CourseMembership)
    {
      CourseMembership crsMem = (CourseMembership) obj;
      try
      {
        // The course is loaded so that its own course id goes into the role group principal
        // together with the member's role.
        Course crs = CourseDbLoader.Default.getInstance().loadById(crsMem.getCourseId());
        String principal = BlackboardCourseRoleGroup.toBridelinGroupPrincipalID(crs.getCourseId(),
            crsMem.getRole());
        sb.append(principal);
      }
      catch (Exception ex)
      {
        // If the course cannot be loaded, nothing is appended and the method returns an empty
        // string rather than the public principal. The User and extension branches below do the
        // same on failure.
        LogServiceFactory.getInstance().logDebug("failure attempting course load", ex);
      }

    }
    else if (obj instanceof User)
    {
      User user = (User) obj;
      try
      {
        sb.append(BlackboardUser.bbUserIdToBridelinPrincipalID(user.getId()));
      }
      catch (PersistenceException pe)
      {
        LogServiceFactory.getInstance()
            .logDebug("failure attempting to build Bridelin principalID string", pe);
      }
    }
    // determine that this is a special request from caliper
    else if (ctx.getRequestUrl().indexOf("caliper") > -1)
    {
      Collection<FilePrincipal> pList = ExtensionRegistryFactory.getInstance().getExtensions(
          "blackboard.bridelin.groupManager");
      try
      {
        // The first extension that returns a non-null principal wins. If none does, the public
        // principal is used.
        for (FilePrincipal prcpl : pList)
        {
          String sPrincipal = prcpl.findPrincipal(obj);
          if (sPrincipal != null)
          {
            sb.append(sPrincipal);
            break;
          }
        }
        if (sb.length() == 0)
        {
          sb.append("AUTHENTICATED@PUBLIC");
        }
      }
      catch (Exception exc)
      {
        LogServiceFactory.getInstance().logDebug("failure attempting principal match", exc);
      }
    }
    else
    {
      sb.append("AUTHENTICATED@PUBLIC");
    }
    return sb.toString();
  }

  public boolean canUserDelete(Resource doc) throws PersistenceException
  {
    // Checks only Deletable, for the user of the current request context.
    return userHasPermissions(ContextManagerFactory.getInstance().getContext().getUser(), doc,
        PermissionType.Deletable);
  }

  public boolean canUserModify(Resource doc) throws PersistenceException
  {
    // Checks only Writeable, for the user of the current request context.
    return userHasPermissions(ContextManagerFactory.getInstance().getContext().getUser(), doc,
        PermissionType.Writeable);
  }

  /**
   * @see SecurityManager#isOwner(Resource)
   */
  public boolean isOwner(Resource doc) throws PersistenceException
  {
    Context ctx = null;

    try
    {
      ctx = BridelinContextUtil.getContext();
      FileSystemEntry fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(doc.getLocation(), ctx);

      // A null entry means the resource is absent or the context user may not see it. Both cases
      // become KeyNotFoundException, which is rethrown unwrapped below so callers can tell it from
      // other failures.
      if (fse == null)
      {
        throw new KeyNotFoundException("Resource does not exist or rights not allowed to view: "
            + doc.getLocation());
      }

      return ctx.isEntryOwner(fse);
    }

    catch (KeyNotFoundException knf)
    {
      throw knf;
    }
    catch (Exception exc)
    {
      throw new PersistenceException("Cannot ascertain ownership rights", exc);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }
  }

  public boolean isPubliclyReadable(String locationUrl) throws PersistenceException
  {
    Context ctx = null;
    try
    {
      ctx = BridelinContextUtil.getContext();
      FileSystemEntry fse = null;
      fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(locationUrl, ctx);
      if (fse == null)
      {
        throw new AccessControlException(AccessControlException.ENTRY_DOES_NOT_EXIST,
            "The entry " + locationUrl + " does not exist.");
      }

      // Only the ALL_PRINCIPALS@PUBLIC entry is checked. Read access granted to any other
      // principal or group does not count. A missing resource throws rather than returning false.
      AccessControlEntry ace = fse.getAccessControlEntry("ALL_PRINCIPALS@PUBLIC");
      return ace.isReadable();

    }
    catch (Exception e)
    {
      throw new PersistenceException(e);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }

  }

  /**
   * Handles a WebDAV request. A PROPFIND or OPTIONS request for the root URI
   * coming from Bb Drive is answered directly: OPTIONS with an Allow header
   * listing only OPTIONS, PROPFIND with "BAD REQUEST 400". All other requests
   * are passed to the Bridelin WebDAV logic.
   */
  public void dispatchWebDAVOptions(HttpServletRequest req, HttpServletResponse res,
      ServletContext servletCtx) throws IOException
  {
    // Only the bare root URI is answered here, and only for OPTIONS or PROPFIND sent by Bb Drive.
    // Any other method, path or client falls through to the full WebDAV handling below.
    if ("/".equals(req.getRequestURI()))
    {
      boolean isRequestPropfind = "PROPFIND".equals(req.getMethod());
      boolean isRequestOptions = "OPTIONS".equals(req.getMethod());

      if ((isRequestOptions || isRequestPropfind) && RequestUtil.isRequestFromBbDrive(req))
      {
        if (isRequestOptions)
        {
          res.addHeader(ALLOW_RESPONSE_HEADER, "OPTIONS");
          res.setStatus(HttpServletResponse.SC_OK);
          return;
        }
        else if (isRequestPropfind)
        {
          res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
          return;
        }
      }
    }
    // Only handle other method
    Properties headers = new Properties();
    WebdavStatus result = null;
    HTTPContext ctx = null;
    // The root check above must run before this reassignment. The wrapped request reports its URI
    // under "/bbcswebdav", so after wrapping it would never equal "/".
    req = new WebDavRequestWrapper(req);
    try
    {
      ctx = ContextFactory.create(req, res, headers, "/bbcswebdav", "/bbcswebdav");
      WebdavRequest wdReq = WebdavLogic.createWebdavRequest(ctx, servletCtx);
      result = WebdavLogic.doWebdavMethod(ctx, wdReq, req.getMethod(), headers);
      result.send(ctx);
    }
    catch (Exception exc)
    {
      // Failures are only logged at debug level and the client receives a 500. No exception leaves
      // this method except an IOException from sendError.
      LogServiceFactory.getInstance().logDebug("dispatchWebDAVOptions failed", exc);
      res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }
  }

  /**
   * This function processes the permissions creation request.
   * 
   * @param location
   *          the resource's location
   * @param principal
   *          the entities to receive the permissions
   * @param action
   *          the kind of change to apply
   * @param perms
   *          the permissions
   */
  private void processPermissions(String location, String principal, PermissionAction action,
      PermissionType... perms) throws PersistenceException
  {
    Context ctx = null;
    // Set only after a commit, so the finally block rolls back on every other exit, including the
    // purge path if its commit fails.
    boolean contextCommitSucceed = false;
    try
    {
      ctx = BridelinContextUtil.getContext();
      FileSystemEntry fse = null;
      fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(location, ctx);
      if (fse == null)
      {
        throw new AccessControlException(AccessControlException.ENTRY_DOES_NOT_EXIST,
            "The entry " + location + " does not exist.");
      }

      boolean grant = false;
      boolean recurse = false;
      // This switch relies on fall-through. Each recursive case sets recurse and then drops into
      // its plain case, so GrantRecursive ends with grant true and RevokeRecursive ends with grant
      // false. Recursion is switched on only when the entry is a directory, so a recursive action
      // on a file behaves like the plain one.
      switch (action)
      {
        case GrantRecursive:
          recurse = (fse instanceof FileSystemDirectory);
        case Grant:
          grant = true;
          break;
        case RevokeRecursive:
          recurse = (fse instanceof FileSystemDirectory);
        case Revoke:
          grant = false;
          break;
        case PurgeRecursive:
          recurse = (fse instanceof FileSystemDirectory);
        case Purge:
          // Purge takes no permission list. It deletes the principal's whole entry, commits and
          // returns here, so the perms loop below never runs for either purge action.
          if (recurse)
          {
            FileSystemDirectory dir = (FileSystemDirectory) fse;
            dir.deleteAccessControlEntryRecursive(principal);
          }
          else
          {
            fse.deleteAccessControlEntry(principal);
          }
          ctx.commitContext();
          contextCommitSucceed = true;
          return;
        default:
          break;
      }

      AccessControlEntry ace = fse.getAccessControlEntry(principal);
      // Types outside the four handled cases fall to default and change nothing. With an empty
      // perms array no flag is set, but the context is still committed below.
      for (PermissionType perm : perms)
      {
        switch (perm)
        {
          case Readable:
            ace.setReadable(grant);
            // recurse is only true for a directory, so the cast to DirectoryAccessControlEntry
            // holds. The nine-argument call takes a recursive flag, then read, write, delete and
            // manage, then the same four again, as in updateAccessControl. Only this permission's
            // two positions get grant; the rest are null.
            if (recurse)
            {
              ((DirectoryAccessControlEntry) ace).setAccessControlEntry(true, grant, null, null,
                  null, grant, null, null, null);
            }
            break;
          case Writeable:
            ace.setWriteable(grant);
            if (recurse)
            {
              ((DirectoryAccessControlEntry) ace).setAccessControlEntry(true, null, grant, null,
                  null, null, grant, null, null);
            }
            break;
          // Permissionable goes in the fourth position of each group of four, and Deletable in the
          // third. These are the places bManagePermissions and bDelete take in
          // updateAccessControl, not the order of the cases here.
          case Permissionable:
            ace.setPermissionable(grant);
            if (recurse)
            {
              ((DirectoryAccessControlEntry) ace).setAccessControlEntry(true, null, null, null,
                  grant, null, null, null, grant);
            }
            break;
          case Deletable:
            ace.setDeleteable(grant);
            if (recurse)
            {
              ((DirectoryAccessControlEntry) ace).setAccessControlEntry(true, null, null, grant,
                  null, null, null, grant, null);
            }
            break;
          default:
            break;
        }
      }
      ctx.commitContext();
      contextCommitSucceed = true;
    }
    catch (Exception e)
    {
      throw new PersistenceException(e);
    }
    finally
    {
      // Any failure before a commit rolls the context back, including the AccessControlException
      // for a missing entry. The empty catch keeps a rollback failure from replacing the
      // PersistenceException already being thrown.
      if (contextCommitSucceed == false)
      {
        try
        {
          ctx.rollbackContext();
        }
        catch (Exception ignore)
        {
        }
      }
      BridelinContextUtil.releaseContext(ctx);
    }
  }

  /**
   * Determines whether the principal holds all the given permissions on the
   * resource at <tt>location</tt>.
   * 
   * @param location
   *          the resource's location
   * @param principal
   *          the principal to be checked
   * @param perms
   *          the permissions
   */
  private boolean evaluatePermissions(Context ctx, Principal principal, String location,
      PermissionType... perms) throws PersistenceException
  {
    try
    {
      FileSystemEntry fse = null;

      // The finally block undoes this override, so it never outlasts the call, including on the
      // early false returns.
      BridelinContextUtil.overrideSecurityManager(ctx);

      fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(location, ctx);

      // A missing entry is not a false result. Callers get a PersistenceException wrapping the
      // AccessControlException.
      if (fse == null)
      {
        throw new AccessControlException(AccessControlException.ENTRY_DOES_NOT_EXIST,
            "The entry " + location + " does not exist.");
      }

      // Every requested permission must hold, and the first one missing returns false. An empty
      // perms array returns true, and types outside the four cases are ignored.
      for (PermissionType perm : perms)
      {
        switch (perm)
        {
          case Readable:
            if (!ctx.isEntryReadable(fse, principal))
            {
              return false;
            }
            break;
          case Writeable:
            if (!ctx.isEntryWriteable(fse, principal))
            {
              return false;
            }
            break;
          case Permissionable:
            if (!ctx.isEntryPermissionable(fse, principal))
            {
              return false;
            }
            break;
          case Deletable:
            if (!ctx.isEntryDeleteable(fse, principal))
            {
              return false;
            }
            break;
          default:
            break;
        }
      }
      return true;
    }
    catch (Exception e)
    {
      throw new PersistenceException(e);
    }
    finally
    {
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
  }

  /**
   * Presents the request to the Bridelin WebDAV layer with its path rooted at "/bbcswebdav", the
   * same prefix passed to ContextFactory.create.
   */
  private static class WebDavRequestWrapper extends HttpServletRequestWrapper
  {

    public WebDavRequestWrapper(HttpServletRequest req)
    {
      super(req);
    }

    @Override
    public String getPathInfo()
    {
      // Path info is reported as the full prefixed URI, so both getters return the same value.
      return getRequestURI();
    }

    @Override
    public String getRequestURI()
    {
      StringBuilder sb = new StringBuilder("/bbcswebdav");
      // This must read super.getPathInfo(). The overridden getPathInfo calls getRequestURI, so
      // calling it here would recurse without end. For example, a path info of "/course1/a.txt"
      // gives "/bbcswebdav/course1/a.txt", and a null path info gives "/bbcswebdav/".
      sb.append(StringUtil.valueOf(super.getPathInfo(), "/"));
      return sb.toString();
    }

    @Override
    public StringBuffer getRequestURL()
    {

      if (getRequestURI() == null)
      {
        return null;
      }

      // The URL holds only the rebuilt URI, with no scheme, host or port.
      return new StringBuffer(getRequestURI());
    }
  }

  public String findResourceGuid(String resourceId, boolean createIfNotFound)
      throws PersistenceException
  {
    Context ctx = null;
    String guid = null;
    try
    {
      ctx = BridelinContextUtil.getContext();
      FileSystemEntry fse = null;

      fse = BridelinFileSystemUtil.loadFileSystemEntryByRequest(resourceId, ctx);

      if (fse == null)
      {
        throw new KeyNotFoundException("The entry " + resourceId + " cannot be found.");
      }

      Property l_prop = BridelinUtil.getBridelinProperty("blackboard.com",
          "resource-calcd-guid", fse, ctx);
      // Once created, the GUID is stored as a property on the entry, so later calls return the
      // same value.
      if (l_prop == null)
      {
        if (!createIfNotFound)
        {
          // Returns null without creating anything. The context is neither committed nor rolled
          // back here, only released in finally.
          return null;
        }

        guid = UuidFactory.createUuid();
        BridelinUtil.createBridelinProperty("blackboard.com",
            "resource-calcd-guid", guid, fse, ctx);
        ctx.commitContext();
      }
      else
      {
        guid = l_prop.getValue();
        // Reading changes nothing, so the context is rolled back instead of committed.
        ctx.rollbackContext();
      }
    }
    catch (BridelinException xe)
    {
      // Only BridelinException gets this rollback. Other exceptions propagate unwrapped, and the
      // context is only released.
      BridelinContextUtil.rollbackContext(ctx);
      throw new PersistenceException(xe);
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }
    return guid;
  }
}

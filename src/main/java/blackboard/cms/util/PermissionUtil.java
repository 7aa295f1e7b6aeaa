package blackboard.cms.util;

import blackboard.cms.apis.AccessControl;
import blackboard.cms.apis.AccessControlException;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.util.StringUtil;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>The purpose of this utility class is to provide a simple permission model via Bridelin ACL.</p>
 * <p>Multiple components may create and manage their permissions using a descriptive <i>permissionContext</i> string such as a containerId or similar context specific identifier.</p>
 * <p>Note that all "assert" methods imply a Read ACE permission (the entry must be readable), while all "add/remove" methods imply a Write ACE permission
 * as a folder may be implicitly created, as well as explicit permission modifications within that folder.</p>
 */
public class PermissionUtil {

  /**
   * Assert that the permission context may be read by the current user.
   * If no permission node exists for the context, the assertion passes.
   * <p/>
   * @see hasPermission for logic checking only, without an exception.
   * @see addPermissions which creates the supporting node if not found.
   * @see removePermissions which removes permission set, supporting node remains a place holder.
   * @param permissionContext As described.
   * @throws BbSecurityException if the permission node exists but can not be read.
   */
  public static void assertPermission(String permissionContext) throws BbSecurityException {
    // The node path is the permission folder, then "/", then the context, with the trailing slash
    // stripped. For example, parent "root" and context "c1/" give "root/..permissions../c1". With
    // an empty parent the path is "/c1".
    StringBuilder sb = getPermissionFolderName();
    sb.append("/").append(permissionContext);
    String permissionTag = FileSystemUtil.stripTrailingSlash(sb.toString());
    Context ctx = null;
    FileSystemEntry fse = null;
    try {
      ctx = BridelinContextUtil.getContext();
      // The first lookup runs with the security manager overridden, so it shows only whether the
      // node exists, regardless of the current user's rights. A missing node passes the assertion.
      BridelinContextUtil.overrideSecurityManager(ctx);
      fse = FileSystem.findEntry(BridelinData.getVirtualServer(), permissionTag, false, ctx);
    } catch (Exception e) {
      throw new BbSecurityException("assertPermission failed:" + permissionContext, e);
    } finally {
      // Runs on every path, including failure, so the override never outlives this lookup.
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
    if (fse == null) {
      // No permission node: nothing to check
      return;
    }
    // Look the entry up again under the regular security manager
    try {
      // The second lookup runs under the normal security manager. A null here means the node
      // exists but the user cannot read it. The AccessControlException thrown for that is caught
      // just below and rethrown as a BbSecurityException.
      ctx = BridelinContextUtil.getContext();
      fse = FileSystem.getEntry(BridelinData.getVirtualServer(), permissionTag, false, ctx);
      if (fse == null) {
        throw new AccessControlException(4, "permission not available:" + permissionTag);
      }
    } catch (Exception e) {
      throw new BbSecurityException("assertPermission failed:" + permissionContext, e);
    } finally {
      BridelinContextUtil.releaseContext(ctx);
    }
  }

  /**
   * Predicate function.
   * See assertPermission for further documentation.
   * @param permissionContext As described.
   * @return false if assertPermission fails.
   */
  public static boolean hasPermission (String permissionContext) {
    try {
      // Any exception, checked or not, gives false.
      assertPermission(permissionContext);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  /**
   * <p>Add the specified set of Bridelin principals (ACE permissions) to supporting a designated permissionContext node.</p>
   * <p>The permission folder and the permissionContext node are created if they do not exist yet.</p>
   * 
   * @see assertPermission implies READ ACE permissions and does not automatically create the permissionContext node.
   * @see removePermissions which removes permission set, supporting node remains a place holder node.
   * @param permissionContext As described.
   * @param principalList As described.
   * @throws BbSecurityException if the node can not be created or the permissions can not be updated.
   */
  public static void addPermissions(String permissionContext, List<String> principalList) throws BbSecurityException {
    StringBuilder sb = getPermissionFolderName();
    sb.append("/").append(permissionContext);
    String permissionTag = FileSystemUtil.stripTrailingSlash(sb.toString());
    Context ctx = null;
    // Set only after a successful commit; otherwise the context is rolled back.
    boolean contextCommitSucceed = false;
    try {
      ctx = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(ctx);
      VirtualServer vs = BridelinData.getVirtualServer();
      FileSystemEntry fse = FileSystem.findEntry(vs, permissionTag, false, ctx);
      // The node is missing. Find or create the permission folder first, then create the node
      // inside it.
      if (fse == null) {
        // Build directory names with forward slash eliminated.
        sb = getPermissionFolderName();
        String folder = FileSystemUtil.stripTrailingSlash(sb.toString());
        fse = FileSystem.findEntry(vs, folder, false, ctx);
        if (fse == null) {
          try {
            CreateDirectoryData cdd = new CreateDirectoryData(vs, getPermissionFolderParent(), PERMISSION_FOLDER, "NO_USER@PUBLIC");
            fse = FileSystem.createDirectory(cdd, ctx);
          } catch (DuplicateEntryException dee) {
            // Another thread may have created the folder concurrently: look it up once more
            // and only fail if it is still not there.
            fse = FileSystem.findEntry(vs, folder, false, ctx);
            if (fse == null) {
              throw dee;
            }
          }
        } // folder
        // At this point we have our folder.
        CreateDirectoryData cdd = new CreateDirectoryData(vs, fse.getName(), permissionContext, "NO_USER@PUBLIC");
        // Only folder creation tolerates a duplicate. A DuplicateEntryException from creating the
        // node itself fails the call.
        FileSystem.createDirectory(cdd, ctx);
      }
      // Also reached when the node already existed, in which case nothing was created before the
      // commit.
      ctx.commitContext();
      contextCommitSucceed = true;
    } catch (Exception e) {
      throw new BbSecurityException("addPermissions failed:" + permissionContext, e);
    } finally {
    	// Any failure before the commit rolls back the created folder and node. If getContext
    	// itself failed, ctx is null, and the resulting NullPointerException is swallowed by the
    	// catch below.
    	if (!contextCommitSucceed) {
	      try {
	      	ctx.rollbackContext();
	      } catch (Exception exc) { 
	      	// ignore 
	      }
    	}
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
    try {
      // The access update runs after the context is released and the security manager restored. If
      // it fails, the node created above stays in place, since it was already committed.
      AccessControl.updateAccessPermissions(permissionTag, principalList);
    } catch (Exception exc) {
      throw new BbSecurityException("updateAccessPermissions failed", exc);
    }
  }

  /**
   * Maps each principal ID to the string form of its ACE, for readable ACEs only. A missing node
   * gives an empty map. If two readable ACEs share a principal ID, the later one wins.
   */
  public static Map<String, String> getPrincipalListing(String permissionContext) throws BbSecurityException{
    StringBuilder sb = getPermissionFolderName();
    sb.append("/").append(permissionContext);
    String permissionTag = FileSystemUtil.stripTrailingSlash(sb.toString());

    Context ctx = null;
    Map<String, String> listing = new HashMap<String, String>(); 
    
    try {
      // Gain access for the lookup:
      ctx = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(ctx);
      
      FileSystemEntry fse = FileSystem.findEntry(BridelinData.getVirtualServer(), permissionTag, false, ctx);
      if (fse == null) {
      	// Permission not found, return empty listing
        return listing ;
      }
      
      AccessControlEntry[] l_accessControlEntryList = fse.getPrincipalAccessControlEntries();
      for (AccessControlEntry entry : l_accessControlEntryList) {
        if (entry.isReadable()) {
        	listing.put(entry.getPrincipalID(), entry.toString());
        }
      }

    } catch (Exception e) {
      throw new BbSecurityException("removePermissions failed:" + permissionContext, e);
    } finally {
      BridelinContextUtil.releaseContext(ctx);
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
    
    return listing;
  }
  
  /**
   * <p>Removes the given principals from the permission context node, if that node exists.</p>
   * @see assertPermission implies READ permissions and does not automatically create the permissionFolder.
   * @see addPermissions as described.
   * @param permissionContext As described.
   * @param principalList As described.
   * @throws BbSecurityException if the lookup or the permission removal fails.
   */
  public static void removePermissions(String permissionContext, List<String> principalList) throws BbSecurityException {
    StringBuilder sb = getPermissionFolderName();
    sb.append("/").append(permissionContext);
    String permissionTag = FileSystemUtil.stripTrailingSlash(sb.toString());

    Context ctx = null;
    
    try {
      // Attempt to gain access for the remove:
      ctx = BridelinContextUtil.getContext();
      BridelinContextUtil.overrideSecurityManager(ctx);
      
      VirtualServer vs = BridelinData.getVirtualServer();
      FileSystemEntry fse = FileSystem.findEntry(vs, permissionTag, false, ctx);
      // Returning here still runs the finally block, so the context is released and the security
      // manager restored.
      if (fse == null) {
        return;
      }
    } catch (Exception e) {
      throw new BbSecurityException("removePermissions failed:" + permissionContext, e);
    } finally {
      BridelinContextUtil.releaseContext(ctx);
      // After using the context, restore the security manager to normal
      BridelinContextUtil.restoreSecurityManager(ctx);
    }
    
    try {
      // Removal runs under the normal security manager, after the override has been undone.
      AccessControl.removeAccessPermissions(permissionTag, principalList);
    } catch (Exception exc) {
      throw new BbSecurityException("removePermissions failed", exc);
    }
  }
  
  /**
   * Take the default parent folder (see getPermissionFolderParent()) and append the PERMISSION_FOLDER string.
   * @see PERMISSION_FOLDER as described.
   * @return the default permission folder, or an empty builder if there is no parent folder.
   */
  public static StringBuilder getPermissionFolderName() {
  	// With an empty parent the builder is empty, and callers' node paths then begin with "/".
  	String parentFolder = getPermissionFolderParent();
  	if (StringUtil.isEmpty(parentFolder)) {
  		return new StringBuilder();
  	}
  	StringBuilder sb = new StringBuilder(parentFolder);
    sb.append("/").append(PERMISSION_FOLDER);
    return sb;
  }

  /**
   * Always the root tld name for Bridelin, permission structures will reside here.
   * @return the Bridelin top level directory name.
   */
  private static String getPermissionFolderParent() {
    String tldName = BridelinData.Users.getTLDName();
    return tldName;
  }

  private static final String PERMISSION_FOLDER = "..permissions..";

}

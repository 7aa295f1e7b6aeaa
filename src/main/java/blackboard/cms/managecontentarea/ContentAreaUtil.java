package blackboard.cms.managecontentarea;

import blackboard.base.NestedRuntimeException;
import blackboard.cms.platform.contentsystem.search.DaslQuery;
import blackboard.cms.platform.contentsystem.search.SearchDepth;
import blackboard.cms.util.PermissionUtil;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.data.user.User;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.List;

/**
 * Static checks and actions keyed by the top-level area a content-system path falls in. The area
 * is resolved with BridelinData.findByLocation and checked against ContentSystemSettings.
 */
public final class ContentAreaUtil {
	
	private ContentAreaUtil() {
	}

	/**
	 * Determines if a specified folder string can be displayed to the user or
	 * not.
	 * 
	 * @param path
	 *            the path
	 * @return true, if successful
	 */
	public static boolean canFolderAreaBeDisplayed(String path) {
		// An empty path gives false here, although isContentAreaEnabled treats it as enabled. Only
		// paths in enabled areas reach the per-area full-path setting.
		if (!StringUtil.isEmpty(path) && isContentAreaEnabled(path)) {
			BridelinData xData = BridelinData.findByLocation(path);
			switch (xData) {
			case Courses:
				return ContentSystemSettings.Area.Course.getShouldRenderFullPath();
			case Inst:
				return ContentSystemSettings.Area.Institution.getShouldRenderFullPath();
			case Internal:
				return true;
			// EReserves shares the Library render setting.
			case EReserves:
			case Library:
				return ContentSystemSettings.Area.Library.getShouldRenderFullPath();
			case Orgs:
				return ContentSystemSettings.Area.Organization.getShouldRenderFullPath();
			case Users:
				return ContentSystemSettings.Area.User.getShouldRenderFullPath();
			default:
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if content area is allowed, otherwise false.
	 * 
	 * @param path
	 *            the path to check
	 * @return true if allowed, otherwise false.
	 */
	public static boolean isContentAreaEnabled(String path) {
		// An empty path and the root "/" count as enabled because they belong to no single area.
		if (StringUtil.isEmpty(path) || StringUtil.isEqual("/", path)) {
			return true;
		}
		BridelinData xData = BridelinData.findByLocation(path);

		switch (xData) {
		case Courses:
			return ContentSystemSettings.Area.Course.isAvailable();
		case Inst:
			return ContentSystemSettings.Area.Institution.isAvailable();
		case Internal:
			// Do nothing. Internal Tool is always available.
			break;
		case EReserves:
			return ContentSystemSettings.Area.EReserve.isAvailable();
		case Library:
			return ContentSystemSettings.Area.Library.isAvailable();
		case Orgs:
			return ContentSystemSettings.Area.Organization.isAvailable();
		case Users:
			if(!ContentSystemSettings.Area.User.isAvailable()){
				return false;
			}else if(path.startsWith(PermissionUtil.getPermissionFolderName().toString())){
				//Don't return content under Permissions folder under the Users area
				return false;
			}else{
				return true;
			}
		default:
			// Return true
			break;
		}
		return true;
	}

	/**
	 * Checks if Recycle Bin is enabled based on the path.
	 * 
	 * @param path
	 *            the path
	 * @return true, Recycle Bin is enabled for this content area, otherwise
	 *         false
	 */
	public static boolean isRecycleBinEnabled(String path) {

		// Unlike the other checks, there is no empty or root shortcut here. Internal and any
		// unlisted location report false.
		BridelinData xData = BridelinData.findByLocation(path);

		switch (xData) {
		case Courses:
			return ContentSystemSettings.RecycleBin.Course.isAvailable();
		case Inst:
			return ContentSystemSettings.RecycleBin.Institution.isAvailable();
		case Internal:
			return false;
		// EReserves uses the Library recycle-bin setting.
		case EReserves:
		case Library:
			return ContentSystemSettings.RecycleBin.Library.isAvailable();
		case Orgs:
			return ContentSystemSettings.RecycleBin.Organization.isAvailable();
		case Users:
			return ContentSystemSettings.RecycleBin.User.isAvailable();
		default:
			return false;
		}
	}

	/**
	 * Checks if the path is searchable.
	 * 
	 * @param path
	 *            the path to check for search ability
	 * @return true, if is searchable path, otherwise false
	 */
	public static boolean isSearchablePath(String path) {
		return isSearchablePath(path, false);
	}

	/**
	 * Checks if is searchable path.
	 * 
	 * @param path
	 * @param doRecycleBinSearch
	 * @return true, if is serachable path, otherwise false
	 */
	public static boolean isSearchablePath(String path, boolean doRecycleBinSearch) {

		// A disabled area is never searchable. A path containing the recycle bin name is
		// searchable only when doRecycleBinSearch is set and that area's recycle bin is enabled.
		if (!isContentAreaEnabled(path)) {
			return false;
		}
		// This is a substring test, so it matches the recycle bin name anywhere in the path.
		if (path.indexOf(ContentSystemSettings.Docstore.getRecycleBinName()) == -1) {
			return true;
		} else if (path.indexOf(ContentSystemSettings.Docstore.getRecycleBinName()) > -1
				&& isRecycleBinEnabled(path) && doRecycleBinSearch) {
			return true;
		}
		return false;
	}

	/**
	 * Determines if the content area is enabled and checks if content area is
	 * allowed to add content or not.
	 * 
	 * @param path
	 *            the path
	 * @return true if can add content to content area, otherwise false
	 */
	public static boolean canAddContentToContentArea(String path) {
		// Both the area's availability and its add-content setting must allow it.
		if (!isContentAreaEnabled(path)) {
			return false;
		} else {
			if (!canAddContent(path)) {
				return false;
			}
		}

		return true;

	}

	/**
	 * Determines if a content/sub-folder could be added to a particular content
	 * area. i.e /courses, /users
	 * 
	 * @param path
	 *            the path
	 * @return true if allowed to add content or false
	 */
	public static boolean canAddContent(String path) {
		// An empty path and "/" always allow adding. Internal and unlisted locations also allow
		// it. Only Invalid and a per-area setting can refuse.
		if (StringUtil.isEmpty(path) || StringUtil.isEqual("/", path)) {
			return true;
		}
		BridelinData xData = BridelinData.findByLocation(path);

		switch (xData) {
		case Courses:
			return ContentSystemSettings.Area.Course.getAllowAddContent();
		case Inst:
			return ContentSystemSettings.Area.Institution.getAllowAddContent();
		case Internal:
			// Always allow.
			break;
		case EReserves:
			return ContentSystemSettings.Area.EReserve.getAllowAddContent();
		case Library:
			return ContentSystemSettings.Area.Library.getAllowAddContent();
		case Orgs:
			return ContentSystemSettings.Area.Organization.getAllowAddContent();
		case Users:
			return ContentSystemSettings.Area.User.getAllowAddContent();
		case Invalid:
			return false;
		default:
			// Allow other sub folders of other parent folders. (ex: under
			// internal or under inst, etc.)
			break;
		}
		return true;
	}

	/**
	 * * Determines, if /users folder is empty or not.
	 * 
	 * @return true if /users folder is empty, otherwise false
	 */
	public static boolean canDisableUserContentArea() {
		// These report whether the area can be disabled. An area can be disabled only if its
		// top-level folder has no immediate children.
		return canDisableContentArea(BridelinData.Users.getTLDName());
	}

	/**
	 * Determines, if /courses folder is empty or not.
	 * 
	 * @return true if /courses folder is empty, otherwise false
	 */
	public static boolean canDisableCoursesContentArea() {
		return canDisableContentArea(BridelinData.Courses.getTLDName());
	}

	/**
	 * Determines, if /inst folder is empty or not.
	 * 
	 * @return true if /inst folder is empty, otherwise false
	 */
	public static boolean canDisableInstContentArea() {
		return canDisableContentArea(BridelinData.Inst.getTLDName());
	}

	/**
	 * Determines, if /orgs folder is empty or not.
	 * 
	 * @return true if /orgs folder is empty, otherwise false
	 */
	public static boolean canDisableOrgsContentArea() {
		return canDisableContentArea(BridelinData.Orgs.getTLDName());
	}

	/**
	 * Determines, if /library folder is empty or not.
	 * 
	 * @return true if /library folder is empty, otherwise false
	 */
	public static boolean canDisableLibraryContentArea() {
		return canDisableContentArea(BridelinData.Library.getTLDName());
	}

	/**
	 * Changes the state of the given contentAreaName, based on the
	 * isEnablingContentArea state provided.
	 * 
	 * @param contentAreaName
	 *            the content area name
	 * @param isEnablingContentArea
	 *            the is enabling content area
	 */
	public static void changeAvailability(String contentAreaName,
			boolean isEnablingContentArea) {

		// Enabling is never blocked. Disabling throws before any setting changes if the area still
		// holds content.
		if (isDisablingNonEmptyContentArea(contentAreaName,
				isEnablingContentArea)) {
			throw new RuntimeException(
					"Cannot disable non empty content area: + "
							+ contentAreaName);
		}

		// Only the five top-level areas are handled. EReserves, Internal and any other location
		// are ignored without error.
		BridelinData xData = BridelinData.findByLocation(contentAreaName);
		switch (xData) {

		case Courses:
			ContentSystemSettings.Area.Course.setIsAvailable(isEnablingContentArea);
			break;
		case Inst:
			ContentSystemSettings.Area.Institution.setIsAvailable(isEnablingContentArea);
			break;
		case Library:
			ContentSystemSettings.Area.Library.setIsAvailable(isEnablingContentArea);
			break;
		case Orgs:
			ContentSystemSettings.Area.Organization.setIsAvailable(isEnablingContentArea);
			break;
		case Users:
			ContentSystemSettings.Area.User.setIsAvailable(isEnablingContentArea);
			break;
		default:
			break;

		}
	}

	/**
	 * Determines if this path is an internal sub content area. Internal sub
	 * content areas are not ordinary folders but are defined for special
	 * purposes. Currently, the following paths are known internal sub content
	 * areas:
	 * <ol>
	 * <li>~Reserves</li>
	 * <li>~Library Resources</li>
	 * <li>User home folder&nbsp; i.e. Users/<i>someuser</i></li>
	 * </ol>
	 * 
	 * @param path
	 *            is the Bridelin parth
	 * @return true if it's an internal sub content area, otherwise false
	 */
	public static boolean isInternalSubContentArea(String path) {

		// EReserves and Library always count. A Users path counts only when it equals the current
		// user's home directory exactly.
		BridelinData xData = BridelinData.findByLocation(path);
		switch (xData) {
		case EReserves:

		case Library:
			return true;
		case Users:
			return StringUtil.isEqual(path, getUserHomeFolderName());
		default:
			break;
		}
		return false;
	}

	/**
	 * Deletes the sub content area, if and only if it is a known internal sub
	 * content area. Unknown, random folders will not be deleted.
	 * 
	 * @param path
	 *            is the path of the sub content area
	 * @throws RuntimeException
	 *             if any exception occurs while attempting to delete the
	 *             folder
	 */
	public static void deleteSubContentArea(String path) {

		// Any other folder is left untouched, and no error is raised.
		if (!isInternalSubContentArea(path)) {
			return;
		}

		Context ctx = null;
		boolean contextCommitSucceed = false;

		try {
			ctx = BridelinContextUtil.getContext();
			// The security manager is overridden for the delete, so finally must restore it
			// whether or not the delete succeeds.
			BridelinContextUtil.overrideSecurityManager(ctx);

			FileSystemEntry entry = BridelinFileSystemUtil
					.findFileSystemEntryByRequest(path, ctx);

			entry.delete();
			ctx.commitContext();
			// Set only after the commit returns, so any earlier failure leads to a rollback in
			// finally.
			contextCommitSucceed = true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Rollback errors are swallowed so they do not replace the exception already thrown
			// from the try block.
			if (!contextCommitSucceed) {
				try {
					ctx.rollbackContext();
				} catch (Exception exc) {
					// unlikely!
				}
			}
			BridelinContextUtil.restoreSecurityManager(ctx);
		}
	}

	private static String getUserHomeFolderName() {
		User currentUser = ContextManagerFactory.getInstance().getContext().getUser();
		return BridelinUserDir.getUserHomeDirectory(currentUser);
	}

	/**
	 * Determines, if the provided user is allowed to delete content area
	 * programmatically or not. Current, only User belonging to system Admin
	 * role can delete
	 * 
	 * @param user
	 *            the user
	 * @return true if allowed, otherwise false.
	 */
	public static boolean canDeleteContentArea(User user) {
		// A null user is refused; only the system admin role passes.
		if (user != null && user.getSystemRole() == User.SystemRole.SYSTEM_ADMIN) {
			return true;
		}
		return false;
	}

	private static boolean isDisablingNonEmptyContentArea(
			String contentAreaName, boolean isEnableContentArea) {
		// True only when disabling an area that still has content.
		return !isEnableContentArea && !canDisableContentArea(contentAreaName);
	}

	private static boolean canDisableContentArea(String path) {

		Context bridelinContext = null;
		try {
			bridelinContext = BridelinContextUtil.getContext();
			DaslQuery dasl = new DaslQuery(path);
			// One immediate child is enough to show the folder is not empty.
			dasl.setRange(new DaslQuery.Range(0, 1));
			dasl.setDepth(SearchDepth.IMMEDIATE_CHILDREN);
			List<FileSystemEntry> fseList = DaslQuery.executeDASL(dasl,
					bridelinContext);

			return CollectionUtils.isEmpty(fseList);
		} catch (Exception e) {
			throw new NestedRuntimeException(e);
		} finally {
			// The context is released on every path, including when the query throws.
			BridelinContextUtil.releaseContext(bridelinContext);
		}
	}
	
	/**
	 * Check content manager settings to determine if there are restrictions for
	 * user access to User Content Area and Portal tool.
	 * 
	 * @param user
	 * @return boolean if user is allowed to access content area
	 * 
	 */
	public static boolean canAccessUserFolder(User user) {

		// The checks run in order. If the area or the tool is off, everyone is denied. If role
		// authorization is off, everyone else is allowed. Otherwise one of the user's portal roles
		// must be authorized.
		if (!ContentSystemSettings.Area.User.isAvailable())
			return false;
		if (!ContentSystemSettings.Tool.VirtualHardDrive.isAvailable())
			return false;
		if (!ContentSystemSettings.RoleAuthorizedTool.VirtualHardDrive.getAuthorizationByRole())
			return true;
		try {
			return ContentSystemSettings.RoleAuthorizedTool.VirtualHardDrive
					.getIsAuthorizedByAnyRole(PortalRoleDbLoader.Default
							.getInstance().loadAllByUserId(user.getId()));
		} catch (Exception exc) {
			// A failure while loading or checking roles is logged and treated as no access, and is
			// not rethrown. A null user reaching the role check also ends here.
			LogServiceFactory.getInstance().logError(
					"Could not verify user folder accessibility", exc);
		}
		return false;
	}

	/**
	 * Check content manager settings to determine if there are restrictions for
	 * user access to User Content Area and Portal tool. Same as calling
	 * canAccessUserFolder(user) with the currently logged in user.
	 * 
	 * @return boolean if user is allowed to access content area
	 * 
	 */
	public static boolean canAccessUserFolder() {
		return canAccessUserFolder(ContextManagerFactory.getInstance()
				.getContext().getUser());
	}

}

/*
 * Answers navigation questions for the content-system file manager from the current request
 * context. It decides whether the view is embedded in a course or shows the full collection,
 * whether advanced view or a picker mode applies, and which list, upload and thumbnail preferences
 * are in force. It also builds picker, WebDAV and frame-view URLs and picks the session cookie to
 * use. Most methods read the thread's platform Context through ContextManagerFactory, so they give
 * meaningful answers only while a request context is set. Each method that obtains a bridelin
 * security context releases it in a finally block, so every call acquires and frees its own.
 */
package blackboard.cms.platform.contentsystem.manager.impl;

import blackboard.base.NestedRuntimeException;
import blackboard.cms.managecontentarea.ContentAreaUtil;
import blackboard.cms.platform.contentsystem.data.ContentSystemResourceURL;
import blackboard.cms.util.CSConfig;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.registry.CourseRegistryUtil;
import blackboard.persist.navigation.impl.TabDAO;
import blackboard.platform.LicenseComponent;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceURL;
import blackboard.platform.contentsystem.manager.NavigationManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ResourceUtil;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.servlet.RequestSessionFilter;
import blackboard.platform.session.CookieUtil;
import blackboard.platform.session.UserData;
import blackboard.platform.session.UserDataService;
import blackboard.platform.session.UserDataServiceFactory;
import blackboard.util.StringUtil;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Ticket;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.webui.BbWebuiUtil;

import java.util.List;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class NavigationManagerImpl implements NavigationManager
{
	/**
	 * Prefix of the pass-session cookie name; getPassSessionCookieName appends the virtual
	 * server's hashCode, so each virtual server looks for its own cookie.
	 */
	private static final String PASS_SESSIONID_COOKIE_NAME = "BridelinTicketSessionID";

	/* (non-Javadoc)
	 * @see blackboard.platform.contentsystem.manager.NavigationManager#isEmbeddedView()
	 */
	@Override
	public boolean isEmbeddedView()
	{
		// A course context means the file manager is shown inside a course; this is the exact
		// negation of isWithinContentCollection.
		return ContextManagerFactory.getInstance().getContext().hasCourseContext();
	}

	/* (non-Javadoc)
	 * @see blackboard.platform.contentsystem.manager.NavigationManager#isAdvancedView()
	 */
	@Override
	public boolean isAdvancedView()
	{
		// Outside a course this is always true; inside a course it falls through to the license,
		// configuration and preference checks in canShowAdvancedView.
		return isWithinContentCollection() || canShowAdvancedView();
	}

	/**
	 * @return true if within a content collection
	 */
	private boolean isWithinContentCollection()
	{
		return !ContextManagerFactory.getInstance().getContext().hasCourseContext();
	}

	public boolean canShowAdvancedView()
	{
		// All three gates must hold: the enterprise license, the collection view setting, and at
		// least one of three conditions. These are that the file manager is unavailable to the
		// user, that the request is a picker, or that the course registry key fm.view.options
		// equals ADVANCED. The registry lookup defaults to BASIC, so a course with no stored
		// option does not qualify through that branch.
		return LicenseComponent.ENTERPRISE_CONTENT_SYSTEM.isAvailable() && CSConfig.getContentCollectionViewEnabled() &&
				(
					 ! ContentSystemServiceExFactory.getInstance().isFileManagerAvailableToUser() ||
					 isPicker() ||
					 StringUtil.isEqual(
							 CourseRegistryUtil.getString(ContextManagerFactory.getInstance().getContext().getCourseId(),
									 "fm.view.options",
									 NavigationManager.ViewOption.BASIC.name()),
							 NavigationManager.ViewOption.ADVANCED.name())
				);

	}

	public boolean displayAdvancedSearch()
	{
		if (!CSConfig.getContentCollectionViewEnabled())
		{
			return false;
		}

		return true;
	}

	public boolean isPicker()
	{
		String [] pickerStubs = new String [] {
				"/picker",
				"/folderpicker",
				"/filepicker",
				"/vpicker",
				"/excludefolderpicker"
		};

		// With no request, for example outside a servlet call, none of the stubs can be checked
		// and the answer is false.
		HttpServletRequest req = ContextManagerFactory.getInstance().getContext().getRequest();
		if (req==null) return false;

		// Figure out where we've been and where we are
		String referrer = StringUtil.valueOf(req.getHeader("REFERER"),"");
		String currentUri = req.getRequestURI();

		// See if any of the stubs match the referrer or the URI
		for (String stub : pickerStubs)
		{
			// A plain substring match on either the referrer or the current URI is enough. A page
			// reached from a picker page therefore still counts as a picker.
			if (referrer.indexOf(stub)>=0) return true;
			if (currentUri.indexOf(stub)>=0) return true;
		}

		return false;
	}

	public boolean isExcludeFolderPicker()
	{
		HttpServletRequest req = ContextManagerFactory.getInstance().getContext().getRequest();
		if (req==null) return false;

		String referrer = StringUtil.valueOf(req.getHeader("REFERER"),"");
		String currentUri = req.getRequestURI();

		String excludeFolderPickerStub = "/excludefolderpicker";

		// Same referrer-or-URI substring test as isPicker, but restricted to the exclude-folder
		// stub.
		if (referrer.indexOf(excludeFolderPickerStub)>=0) return true;
		if (currentUri.indexOf(excludeFolderPickerStub)>=0) return true;

		return false;
	}

	public boolean isFolderPicker()
	{
		HttpServletRequest req = ContextManagerFactory.getInstance().getContext().getRequest();
		if (req==null) return false;

		String referrer = StringUtil.valueOf(req.getHeader("REFERER"),"");
		String currentUri = req.getRequestURI();

		// The leading slash keeps this stub from matching "/excludefolderpicker", so the
		// exclude-folder picker is not reported as a folder picker.
		String folderPickerStub = "/folderpicker";

		if (referrer.indexOf(folderPickerStub)>=0) return true;
		if (currentUri.indexOf(folderPickerStub)>=0) return true;

		return false;
	}

	public String getPickerURL(PickerType pType, boolean allowMultiple)
	{
		// Delegates with no mime type and no starting path, so the URL carries only the multi
		// flag, the command and, in a course, the course id.
		return getPickerURL(pType, null, null, allowMultiple);
	}

	public String getPickerURL(PickerType pType, MimeType mType, String startingPath, boolean allowMultiple)
	{
		StringBuilder pickerUrl = new StringBuilder();
		// Example: a FOLDER picker with allowMultiple false and no mime type, inside a course,
		// yields prefix + "/execute/resourcePicker?multi=false&cmd=pickFolder&course_id=" followed
		// by the course's external id.
		pickerUrl.append(BridelinData.getWebuiPrefix());
		pickerUrl.append("/execute/resourcePicker");
		pickerUrl.append("?multi=");
		pickerUrl.append(allowMultiple);

		// Add a starting path if set
		try
		{
			if (StringUtil.notEmpty(startingPath))
			{
				// A starting path that is not already a constructed URL is resolved through the
				// document manager and replaced by the resource's permanent id before it goes into
				// the URL.
				if (!ResourceUtil.isConstructedURL(startingPath))
				{
					Resource r = ContentSystemServiceExFactory.getInstance().getDocumentManager().loadResource(startingPath);
					startingPath = r.getPermanentId();
				}
				pickerUrl.append("&start_path=");
				pickerUrl.append(startingPath);
			}
		}
		catch (Exception exc)
		{
			// Any failure while resolving the path, including a resource that cannot be loaded, is
			// only logged. The start_path parameter is then left out and the rest of the URL is
			// still built.
			LogServiceFactory.getInstance().logError("Could not use staring path", exc);
		}

		// Add command
		pickerUrl.append("&cmd=");
		switch (pType)
		{
			case VERSIONED :
				pickerUrl.append("pickFileAndFolder");
				break;
			case FILE :
				pickerUrl.append("pickFile");
				break;
			case FOLDER :
				pickerUrl.append("pickFolder");
				break;
			case FILE_AND_FOLDER :
				pickerUrl.append("pickNonVersionedFileAndFolder");
				break;
			case EXCLUDE_FOLDER :
				pickerUrl.append("excludeFileAndFolder");
				break;
		}

		// Is there a mime type
		if (mType!=null && pType != PickerType.EXCLUDE_FOLDER)
		{
			pickerUrl.append("&mimeType=");
			pickerUrl.append(mType.name());
		}

		// Is there a course?
		Context ctx = ContextManagerFactory.getInstance().getContext();
		if (ctx.hasCourseContext())
		{
			pickerUrl.append("&course_id=");
			pickerUrl.append(ctx.getCourseId().getExternalString());
		}

		return pickerUrl.toString();
	}

	public String getPickerURL(PickerType pType)
	{
		return getPickerURL(pType, false);
	}



	public boolean hasDynamicCreation(String location)
	{
		// Returns false for null or empty locations before any path parsing is attempted.
		if (StringUtil.isEmpty(location))
		{
			return false;
		}
		String root = FileSystemUtil.getTopLevelDirectory(location);
		// check if it under inst
		if (root.equalsIgnoreCase(BridelinData.Inst.getTLDName()))
		{
			return false;
		}
		// check if it under library (and it's not under ereserves yet)
		if (location.startsWith(BridelinData.Library.getTLDName()) && !location.startsWith(BridelinData.getEReservesDirName()))
		{
			return false;
		}

		// check if we are not at the folder level
		String[] pathElems = FileSystemUtil.parseName(location);
		// Dynamic creation is allowed only directly below a top-level directory. A location that
		// parses into exactly two elements, a top-level directory and one folder, returns true.
		// Deeper or shallower paths fall through.
		if (pathElems.length == 2)
		{
			return true;
		}
		// if it's under ereserves we can go one deeper
		if(location.startsWith(BridelinData.getEReservesDirName()))
		{
			// Under the e-reserves directory one extra level is allowed, so a three-element path
			// there also returns true. The earlier library check excludes e-reserves paths, which
			// lets them reach this test.
			if (pathElems.length == 3)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Check the user's preference settings from user data. Returns true if the
	 * user's preference is set to ListIconViewOption.List.
	 *
	 * @return boolean true if list view is on for the current user.
	 */
	public boolean isListView()
	{
		// With no stored preference the default is LIST, so a user who never changed the setting
		// gets list view.
		boolean isListView = UserDataServiceFactory.getInstance()
				.getString("fm.view.list.icon.options", UserDataService.Scope.PERMANENT,
						ListIconViewOption.LIST.name()).equals(ListIconViewOption.LIST.name());

		return isListView;
	}

	/**
	 * Check the user's picker preference settings from user data. Returns true if the
	 * user's preference is set to ListIconViewOption.List.
	 *
	 * @return boolean true if list view is on for picker owner
	 */
	public boolean isPickerInListView()
	{
		// Uses a separate preference key from isListView, so the picker's view mode is stored
		// independently of the main file manager view, again defaulting to LIST.
		boolean isListView = UserDataServiceFactory.getInstance()
				.getString("fm.picker.view.list.icon.options", UserDataService.Scope.PERMANENT,
						ListIconViewOption.LIST.name()).equals(ListIconViewOption.LIST.name());

		return isListView;
	}

	public List<String> getTopLevelFolders()
	{
		return BridelinData.getTLDBaseDirNames();
	}

	/**
	 * Check the user's preference settings from user data. Returns true if the
	 * user's preference is set to UploadFilesViewOption.MULTIPLE.
	 *
	 * @return boolean true if the multiple file upload view is selected
	 */
	public boolean isUploadMultipleView()
	{
		boolean isUploadMultipleView = false;

		com.bridelin.security.api.Context ctx = null;
		// Only the ticket check needs the bridelin context, so the context is released before the
		// preference is read.
		boolean isUsingTicket = false;
		try
		{
			ctx = BridelinContextUtil.getContext();
			isUsingTicket = Ticket.isUsingTicket(ctx.getContextUser());
		}
		finally
		{
			BridelinContextUtil.releaseContext(ctx);
		}

		// Ticket-based users read the upload preference from TEMPORARY scope and other users from
		// PERMANENT scope. Both default to MULTIPLE when nothing is stored.
		if (isUsingTicket)
		{
			isUploadMultipleView = UserDataServiceFactory.getInstance()
				.getString("fm.upload.multiple.options", UserDataService.Scope.TEMPORARY,
					UploadFilesViewOption.MULTIPLE.name()).equals(UploadFilesViewOption.MULTIPLE.name());
		}
		else
		{
			isUploadMultipleView = UserDataServiceFactory.getInstance()
					.getString("fm.upload.multiple.options", UserDataService.Scope.PERMANENT,
						UploadFilesViewOption.MULTIPLE.name()).equals(UploadFilesViewOption.MULTIPLE.name());
		}

		return isUploadMultipleView;
	}

	public UserData getIconViewThumbnailSize(boolean isPicker)
	{
		String key = isPicker ? "fm.picker.icon.view.thumbnail.size":"fm.icon.view.thumbnail.size";
		key += key + getCourseId();

		// Pickers default to the extra-small thumbnail and the main view to small. The returned
		// UserData holds the resolved size under TEMPORARY scope.
		String defaultSize = isPicker ? ThumbnailSize.XSMALL.getSize() :ThumbnailSize.SMALL.getSize();
		String thumbnailSize = UserDataServiceFactory.getInstance()
				.getString(key, UserDataService.Scope.TEMPORARY, defaultSize);

		UserData userData = new UserData(key, thumbnailSize, UserDataService.Scope.TEMPORARY);
		return userData;
	}

	/* (non-Javadoc)
	 * @see blackboard.platform.contentsystem.manager.NavigationManager#parseResourceLocation(java.lang.String)
	 */
	@Override
	public ResourceURL parseResourceLocation(String path)
	{
		// Parsing is left entirely to the ContentSystemResourceURL constructor.
		return new ContentSystemResourceURL(path);
	}

	public String getContentCollectionLabel()
	{
		try
		{
			// Uses the label of the tab bound to the "bbcms" navigation item. Any failure, such as
			// no such tab, falls back to the localized file manager menu title.
			return TabDAO.get().loadByNavigationItem("bbcms").getLabel();
		}
		catch (Exception exc)
		{
			return LocalizationUtil.getBundleString("filemanager", "filemanager.menu.title");
		}
	}

	public String getWebDAVUrl(String location)
	{
		com.bridelin.security.api.Context ctx = null;
		try
		{
			ctx = BridelinContextUtil.getContext();
			FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(location, ctx);
			return BbWebuiUtil.getWebdavBridelinIdURL(fse);
		}
		catch (Exception exc)
		{
			// Failures are logged at debug level and then rethrown wrapped in
			// NestedRuntimeException, so callers see an unchecked exception rather than a null
			// URL.
			LogServiceFactory.getInstance().logDebug("Could not create URL for true entry", exc);
			throw new NestedRuntimeException("Could not create URL for true entry", exc);
		}
		finally
		{
			BridelinContextUtil.releaseContext(ctx);
		}
	}

	public String getFrameViewUrl(String location)
	{
		FileSystemEntry fse = null;
		com.bridelin.security.api.Context xCtx = null;
		StringBuffer iBuffer = new StringBuffer();
		try
		{
			xCtx = BridelinContextUtil.getContext();
			// The entry is looked up only when the folder area may be displayed; otherwise fse
			// stays null and the method returns an empty string.
			if (ContentAreaUtil.canFolderAreaBeDisplayed(location))
			{
				fse = FileSystem.findEntry(BridelinContextUtil.getVirtualServer(), location, false, xCtx);
			}
			// sanity
			if(fse == null || !xCtx.isEntryReadable(fse))
			{
				return "";
			}
			iBuffer.append(BbWebuiUtil.getBbWebuiPath(fse.getName(), "frameset", "view", null));
			if(ContextManagerFactory.getInstance().getContext().hasCourseContext())
			{
				iBuffer.append("&course_id=");
				iBuffer.append(ContextManagerFactory.getInstance().getContext().getCourseId().getExternalString());
			}
		}
		catch (Exception exc)
		{
			// On an exception the method returns whatever had been appended before the failure,
			// which is an empty string if the frameset path was never added.
			LogServiceFactory.getInstance().logDebug("Failed to access view URL", exc);
		}
		finally
		{
			BridelinContextUtil.releaseContext(xCtx);
		}
		return iBuffer.toString();
	}

	public String getWebDAVUrl(String location, int version)
	{
		com.bridelin.security.api.Context ctx = null;
		try
		{
			ctx = BridelinContextUtil.getContext();
			FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(location, ctx);
			// A version of -1 means no specific version. Only file entries can target a version,
			// so folders and the -1 case get the plain WebDAV URL.
			if (fse instanceof FileSystemFile && version != -1)
			{
				((FileSystemFile)fse).setFileVersionTarget(version);
				return BbWebuiUtil.getWebdavVersionedBridelinIdURL(fse);
			}
			else
			{
				return BbWebuiUtil.getWebdavBridelinIdURL(fse);
			}
		}
		catch (Exception exc)
		{
			LogServiceFactory.getInstance().logDebug("Could not create URL for true entry", exc);
			throw new NestedRuntimeException("Can not generate URL based on provided location information :" + location, exc);
		}
		finally
		{
			BridelinContextUtil.releaseContext(ctx);
		}
	}

	public Cookie getContentSessionCookie(boolean isSecure, boolean honorPassSession)
	{
		Cookie cookie = null;
		HttpServletRequest req = ContextManagerFactory.getInstance().getContext().getRequest();

		// Grab the pass session cookie if requested
		if (honorPassSession)
		{
			// The pass-session cookie is tried first only when the caller asks for it; otherwise
			// the request's normal session cookie is used directly.
			cookie = getPassSessionCookie(req);
		}

		// If Pass Session didn't work (couldn't find the cookie)
		if (cookie==null)
		{
			// Fallback: the secure variant of the session cookie is chosen by whether the "bbcms"
			// application requires SSL.
			cookie = RequestSessionFilter.getSessionCookie(req, NavigationItemControl.applicationRequiresSSL("bbcms"));
		}

		return cookie;
	}

	/**
	 * Grabs the passed pass session cookie (if any).
	 * @param req The http servlet request
	 * @return Returns the pass session cookie if we find one, otherwise null.
	 */
	private static Cookie getPassSessionCookie(HttpServletRequest req)
	{
		Set<Cookie> cookies = CookieUtil.getCookies(req, getPassSessionCookieName(), false);
		// Returns the first matching cookie with a usable value; if every one is too short or
		// null, the result is null.
		for(Cookie cookie: cookies)
		{
			// The cookie is NOT empty. And has something.
			String value = cookie.getValue();
			if (null != value && value.length() > 2) // values of two characters or less are skipped
			{
				return cookie;
			}
		}
		return null;
	}

	/**
	 * @return get the PASS SESSION COOKIE name
	 */
	private static String getPassSessionCookieName()
	{
		VirtualServer vs = BridelinData.getVirtualServer();
		// Example: if the virtual server's hashCode is 42, the cookie looked for is
		// "BridelinTicketSessionID42".
		return PASS_SESSIONID_COOKIE_NAME + vs.hashCode();
	}

	private String getCourseId()
	{
		// Without a course context the course id is the empty string rather than null, so callers
		// can append it without a null check.
		String courseId = "";
		Context context = ContextManagerFactory.getInstance().getContext();
		if(context.hasCourseContext())
		{
			courseId = context.getCourseId().toExternalString();
		}
		return courseId;
	}
}

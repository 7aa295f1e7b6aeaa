package blackboard.cms.bridelin.module;

import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.webApplication.WebApplicationModuleBase;
import com.bridelin.storageServer.api.webApplication.WebApplicationModuleInternalException;
import com.bridelin.util.api.ServletUtil;

import java.text.ParseException;

import javax.servlet.http.HttpServletRequest;

/*
 * Implementation of Course Server WebApplicationModule.
 * 
 * Ticket URLs point at an entry by its name ID rather than its path.
 */
public class CSWebAppModule extends WebApplicationModuleBase
{
	public static final String WEB_APP_MODULE_NAME = "CSAppModule";

	public static final String WEB_APP_MODULE_IMPL_NAME = "blackboard.cms.bridelin.module.CSWebAppModule";
	
	public CSWebAppModule(int p_id, String p_name, boolean p_protected,
			String p_principalManager, String p_sessionManager)
			throws WebApplicationModuleInternalException
	{
		// The superclass takes the session manager first, so the arguments are passed in its order
		// rather than this constructor's.
		super(p_sessionManager, p_id, p_protected, p_name, p_principalManager);
	};
	
	/*
	 * Gets the full entry name of a file system entry, including the WebDAV prefix
	 *  for WebDAV pings.
	 */
	public String getEntryNameForURL(FileSystemEntry p_entryName)
	{
		String l_url = BridelinData.getWebdavPrefix() + ServletUtil.string2HttpSafe(p_entryName.getName());
		return l_url;
	}
	
	/* Initializes an account when it is created.  This method is called on account creation 
	 * and is also called if the web application module is changed in the server configuration 
	 * file.  If the account already has a home directory, this method does nothing.
	 * 
	 * For Blackboard Bridelin, we need to make sure we have a home directory.
	 */
	public void initializeUserAccount(UserBase p_user, VirtualServer p_accountVServer, boolean p_useDefaultTemplate)
	throws BridelinException
	{
		if (p_user instanceof BlackboardUser)
		{
			Context l_context = null;
			try {
				// Every path through the try must either commit this context or leave it non-null
				// so the finally block rolls it back.
				l_context = AdminUtil.getContextForAdmin("CSWebAppModule");

				// Nothing to do if the user already has a home directory
				if (!needsAccountInitialization(p_user, l_context))
				{
					// Returning here leaves the context non-null, so the unused admin context is
					// rolled back in finally.
					return;
				}

				// We know we need to create it,now create it
				BridelinUserDir.findOrCreateUserHomeDirectory(p_accountVServer, (BlackboardUser)p_user, l_context);
		
				l_context.commitContext();	
				// Clearing the reference after commit keeps finally from rolling back a context
				// that was already committed.
				l_context = null;
			}
	
			finally
			{
				if (l_context != null) {
					l_context.rollbackContext();
					l_context = null;
				}
			}
		}
	}

	/* 
	 * Checks to see if a user needs their home directory initialized or not.
	 * 
	 * So if we don't have one, or it is the root, we need to create it.
	 */
	public boolean needsAccountInitialization(UserBase p_user,
			Context p_context) throws BridelinException
	{
		// A home directory named "/" counts as missing, so a user placed at the root still gets a
		// directory of their own.
		if (p_user.getHomeDirectory(p_context) == null || "/".equals(p_user.getHomeDirectoryName()))
		{
			return true;
		}
		return false;
	}

	/*
	 * Returns the WebDAV servlet prefix for Bridelin Storage Server
	 */
	public  String getWebdavServletInPrefix()
	{
		return BridelinData.getWebdavPrefix();
	}

	public  String getWebdavServletOutPrefix()
	{
		return BridelinData.getWebdavPrefix();
	}
	
	/*
	 * Returns the principal servlet prefix for Bridelin Storage Server
	 */
	@Override
	public  String getPrincipalServletInPrefix()
	{
		return BridelinData.getPrincipalPrefix();
	}

	@Override
	public  String getPrincipalServletOutPrefix()
	{
		return BridelinData.getPrincipalPrefix();
	}
	
	public String getAbsoluteURLWithTicketForEntry(FileSystemEntry p_entry,
			String p_ticketKey, HttpServletRequest p_request,
			String p_preferredLanguage)
	{
		StringBuilder l_out = new StringBuilder();
		l_out.append(UrlUtil.calculateFullUrl(p_request, "/webapps/cmsmain/webui"));
		// Form: /_xy-<nameId>[-<ticket>]
		l_out.append("/_xy-").append(p_entry.getNameID());
		// The ticket segment is left out when the key is null or empty, giving just /_xy-<nameId>.
		if (StringUtil.notEmpty(p_ticketKey))
		{
			l_out.append("-");
			l_out.append(p_ticketKey);
		}
		return l_out.toString();
	}

	public FileSystemEntry getEntryFromURLWithTicket(String p_URLWithTicket, Context p_context)
			throws BridelinException
	{
		String l_strippedURL = null;
		try
		{
			// This strips the same /webapps/cmsmain/webui prefix that
			// getAbsoluteURLWithTicketForEntry adds. A parse failure is rethrown as a module
			// exception carrying the URL.
			l_strippedURL = ServletUtil.stripServletInPrefixFromURI(p_URLWithTicket, "/webapps/cmsmain/webui");
		} catch (ParseException l_pe)
		{
			throw new WebApplicationModuleInternalException("CSWebAppModule:82 Error parsing url: " + p_URLWithTicket, l_pe);
		}
		String l_pathId = getIDFromTicketURL(l_strippedURL);
		FileSystemEntry l_entry = FileSystem.getEntryFromID(l_pathId, p_context);
		return l_entry;
	}
	
	/**
	 * Extracts the entry ID from a ticket URL of the form /_xy-&lt;id&gt;[-&lt;ticket&gt;].
	 */
	private static String getIDFromTicketURL(String entryURL)
	{
		if (entryURL == null)
		{
			return null;
		}
		// The ID is the second dash-separated part
		String[] filePathID = entryURL.split("-");
		if (filePathID.length > 1) {
			return filePathID[1];
		} else {
			return null;
		}
	}
}

/*
 * Extends the standard file-system security manager so that the one-argument isEntryReadable
 * always returns true. The overload that takes a principal returns true when that principal is a
 * user whose ID matches the entry's accessing user, and otherwise defers to the standard check.
 * One instance is created when the class loads and is handed out by getInstance.
 */
package blackboard.cms.bridelin.security;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.security.api.FileSystemStandardSecurityManager;

/**
 * Same as FileSystemStandardSecurityManager except that entries are always
 * readable without a principal, and always readable by the accessing user.
 *
 */
public class FileSystemGrantAllSecurityManager extends FileSystemStandardSecurityManager
{
	/**
	 * The return type is the base class, so callers receive the shared instance typed as the
	 * standard manager.
	 */
	public static FileSystemStandardSecurityManager getInstance()
	{
		return m_singleton;
	}
	
	public boolean isEntryReadable(FileSystemEntry p_entry) throws BridelinException
	{		
		return true;
	}
	
	@Override
	public boolean isEntryReadable(FileSystemEntry p_entry, Principal p_principal) throws BridelinException
	{
		// A match here short-circuits the standard check, which runs only for non-matching
		// principals.
		if (isContextUser(p_entry, p_principal))
		{
			return true;
		}
		return super.isEntryReadable(p_entry, p_principal);
	}
	
	/**
	 * Only UserBase principals can match; any other principal type falls through to false.
	 */
	private boolean isContextUser(FileSystemEntry p_entry, Principal p_principal) throws BridelinException
	{
		UserBase l_accessingUser = p_entry.getAccessingUser();
		if (p_principal instanceof UserBase)
		{
			if (PrincipalManager.doPrincipalsMatch(l_accessingUser.getPrincipalID(), p_principal.getPrincipalID()))
			{
				return true;
			}
		}
			
		return false;
	}
	private static FileSystemGrantAllSecurityManager m_singleton = new FileSystemGrantAllSecurityManager();
}

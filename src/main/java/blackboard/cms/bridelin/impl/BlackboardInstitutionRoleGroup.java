package blackboard.cms.bridelin.impl;

import blackboard.data.role.PortalRole;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.intl.LocalizationUtil;

import com.bridelin.common.api.PlugInException;
import com.bridelin.security.api.Principal;

/**
 * Implementation version of the Blackboard Institution Role object based on the BaseGroup class meant to supply the
 * group information to the Bridelin storage system.
 */
public class BlackboardInstitutionRoleGroup extends BaseGroup
{
	/**
	 * Principal IDs are this prefix plus the portal role ID, for example role "R1" becomes
	 * "G:IR:R1".
	 */
	public static final String PRINCIPAL_ID_PREFIX = "G:IR:";
	private final PortalRole _role;

	public BlackboardInstitutionRoleGroup(PortalRole role)
	{
		_role = role;
	}

	@Override
	public String getIdentifier()
	{
		return _role.getRoleID();
	}

	@Override
	public String getDisplayTitle()
	{
		return _role.getRoleName();
	}
	
	public PortalRole getPortalRole()
	{
	  return _role;
	}

	/**
	 * @return a principal id of this group
	 */
	@Override
	public String getPrincipalID()
	{
		return PRINCIPAL_ID_PREFIX + _role.getRoleID();
	}

	/**
	 * @return a display name of this group
	 */
	@Override
	public String getDisplayName()
	{
		return LocalizationUtil
		    .getBundleString("cs_common", "bbterms.portalrole") + ": " + _role.getRoleName();
	}

	/**
	 * Returns the role name, while getIdentifier and the principal ID use the role ID.
	 */
	@Override
	public String getID()
	{
		return _role.getRoleName();
	}

	@Override
	public Principal[] getMembers()
	{
		// Portal Roles have no members underneath them for purposes of this module. Group existence however
		// is needed to designate that a user falls
		// into a particular category.
		return null;
	}

	@Override
	public String getTranslatedDisplayName(String languageCode)
	{
		// translation is not needed anywhere so just return the basic display name
		return getDisplayName();
	}

	@Override
	public String getPrincipalPrefix()
	{
		return PRINCIPAL_ID_PREFIX;
	}

	/**
	 * A role ID with no matching portal role gives null. A PlugInException passes through as is,
	 * and any other failure, including a malformed principal ID, is wrapped in a PlugInException.
	 */
	protected static BlackboardInstitutionRoleGroup findBlackboardInstitutionRoleGroup(String principalID)
	    throws PlugInException
	{
		BlackboardInstitutionRoleGroup group = null;
		try
		{
			String bbInstRoleString = bridelinGroupPrincipalIDToInstitutionRoleString(principalID);

			try
			{
				PortalRoleDbLoader prLoader = PortalRoleDbLoader.Default.getInstance();
				PortalRole portalRole = prLoader.loadByRoleId(bbInstRoleString);

				group = buildBlackboardInstitutionRoleGroup(portalRole);
			}
			catch (KeyNotFoundException knfe)
			{
				group = null;
			}

			return group;
		}
		catch (Exception ex)
		{
			if (ex instanceof PlugInException)
			{
				throw (PlugInException) ex;
			}

			String msg = "Error trying to determine institution role group";
			throw new PlugInException(msg, ex);
		}
	}

	/**
	 * Build a BlackboardInstitutionRoleGroup
	 * 
	 * @param portalRole
	 * @return the group, or null if portalRole is null
	 */
	public static BlackboardInstitutionRoleGroup buildBlackboardInstitutionRoleGroup(PortalRole portalRole)
	{
		if (portalRole == null)
			return null;

		BlackboardInstitutionRoleGroup group = new BlackboardInstitutionRoleGroup(portalRole);

		return group;
	}

	/**
	 * Assumes the prefix is present and simply drops its first five characters. "G:IR:R1" gives
	 * "R1". A null ID, or one shorter than the prefix, throws.
	 */
	public static String bridelinGroupPrincipalIDToInstitutionRoleString(String principalID)
	{
		// just strip out the prefix to get the raw bb group id.
		String bbInstRoleString = principalID.substring(PRINCIPAL_ID_PREFIX.length());

		return bbInstRoleString;
	}

	public static String toBridelinGroupPrincipalID(String roleID)
	{
		return PRINCIPAL_ID_PREFIX + roleID;
	}
}

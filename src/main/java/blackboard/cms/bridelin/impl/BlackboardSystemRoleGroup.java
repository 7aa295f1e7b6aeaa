package blackboard.cms.bridelin.impl;

import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;

import com.bridelin.common.api.PlugInException;
import com.bridelin.security.api.Principal;

/**
 * Group for one Blackboard system role. Its principal id is "G:SR:" plus the role's field name,
 * while getID and the display names use the system role name.
 */
public class BlackboardSystemRoleGroup extends BaseGroup
{

    /**
     * Used as the Group's prefix to identify an Blackboard System Role
     */
    public static final String PRINCIPAL_ID_PREFIX = "G:SR:";

    /**
     * System Role for this instance
     */
    private final User.SystemRole _role;

    public BlackboardSystemRoleGroup(User.SystemRole sysRole)
    {
        _role = sysRole;
    }

    public User.SystemRole getSystemRole()
    {
        return _role;
    }

    @Override
    public String getIdentifier()
    {
        return _role.getIdentifier();
    }

    @Override
    public String getDisplayTitle()
    {
        return _role.getDisplayName();
    }

    @Override
    public String getPrincipalID()
    {
        return PRINCIPAL_ID_PREFIX + _role.toFieldName();
    }

    @Override
    public String getDisplayName()
    {
        return "System Role: " + RoleUtil.getSystemRoleName(_role);
    }

    @Override
    public String getID()
    {
        return RoleUtil.getSystemRoleName(_role);
    }

    /*
     * Members of a system role are not enumerated.
     */
    @Override
    public Principal[] getMembers()
    {
        // Returns null, not an empty array; callers must handle null.
        return (Principal[]) null;
    }

    /*
     * Returns the system role name regardless of the language
     */
    @Override
    public String getTranslatedDisplayName(String languageCode)
    {
        return RoleUtil.getSystemRoleName(_role);
    }

    /**
     * Static lookup method that takes a principal id string and returns
     * the blackboard System role that it represents
     *
     * @param principalID
     * @return
     * @throws PlugInException
     */
    protected static BlackboardSystemRoleGroup findBlackboardSystemRoleGroup(String principalID) throws PlugInException
    {
        BlackboardSystemRoleGroup group = null;
        try
        {
            // A null principalID throws NullPointerException here, which is wrapped in
            // PlugInException below rather than giving null.
            String bbSysRoleString = bridelinGroupPrincipalIDToSystemRoleString(principalID);

            // an illegal argument exception is thrown if the String is not a system role
            // we catch that below and quietly ignore it
            User.SystemRole sysRole = User.SystemRole.fromFieldName(bbSysRoleString);

            group = buildBlackboardSystemRoleGroup(sysRole);

            // return the group
            return group;
        }
        catch(Exception ex)
        {
            // not a system role, nothing is logged
            if (ex instanceof IllegalArgumentException)
            {
                // Only IllegalArgumentException, meaning no such system role, becomes null; any
                // other failure is wrapped in PlugInException.
                return null;
            }
            final String msg = "BlackboardSystemRoleGroup.findBlackboardSystemRoleGroup():128";
            throw new PlugInException(msg, ex);
        }
    }

    /**
     * Builds a BlackboardSystemRoleGroup or null
     *
     * @param sysRole
     * @return BlackboardSystemRoleGroup or null
     */
    public static BlackboardSystemRoleGroup buildBlackboardSystemRoleGroup(User.SystemRole sysRole)
    {
        // if the system role is null, don't create a group
        if (sysRole == null)
        {
        	return null;
        }
        // otherwise make a new group
        BlackboardSystemRoleGroup group = new BlackboardSystemRoleGroup(sysRole);
        return group;
    }

    @Override
    public String getPrincipalPrefix()
    {
        return PRINCIPAL_ID_PREFIX;
    }

    /**
     * Converts a principal id to a system role string
     *
     * @param principalID
     * @return system role field name
     */
    public static String bridelinGroupPrincipalIDToSystemRoleString(String principalID)
    {
        // The prefix is not checked, only its five characters are cut: "G:SR:abc" gives "abc". A
        // shorter id throws StringIndexOutOfBoundsException.
        String bbSysRoleString = principalID.substring(PRINCIPAL_ID_PREFIX.length());
        return bbSysRoleString;
    }

    /**
     * Converts a Blackboard system role to a Bridelin group principal id
     *
     * @param role
     * @return string id
     */
    public static String toBridelinGroupPrincipalID(User.SystemRole role)
    {
        // Same format as getPrincipalID, and the inverse of
        // bridelinGroupPrincipalIDToSystemRoleString.
        return PRINCIPAL_ID_PREFIX + role.toFieldName();
    }
}

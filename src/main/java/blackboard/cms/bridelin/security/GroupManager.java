/*
 * Declares lookups of a Blackboard user's groups and of a group by principal ID, extends
 * FilePrincipal, and names the extension point under which implementations are registered.
 */
package blackboard.cms.bridelin.security;

import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.persist.metadata.FilePrincipal;

import com.bridelin.security.api.GroupBase;
import com.bridelin.security.api.WFSSecurityException;

import java.util.List;

/**
 * Facade for group membership lookups.
 *
 */
public interface GroupManager extends FilePrincipal
{
	public static final String EXTENSION_POINT = "blackboard.bridelin.groupManager";
	
	public List<GroupBase> getGroupMembership(BlackboardUser p_user) throws WFSSecurityException;

	public GroupBase findGroupBase(String p_principalID) throws WFSSecurityException;
	
	public boolean isSupported(String p_name);
}

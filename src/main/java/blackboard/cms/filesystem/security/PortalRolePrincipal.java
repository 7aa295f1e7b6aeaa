package blackboard.cms.filesystem.security;

import blackboard.cms.bridelin.impl.BlackboardInstitutionRoleGroup;
import blackboard.data.role.PortalRole;
import blackboard.platform.api.PublicAPI;

/**
 * CSPrincipal for a Blackboard portal role
 * 
 * 
 */

@PublicAPI
public class PortalRolePrincipal extends CSPrincipal
{
  /**
   * Getter to return the underlying Blackboard portal role this principal represents
   * 
   * @return instance of PortalRole
   */
  public PortalRole getPortalRole()
  {
    // Delegates to the backing institution role group.
    return this._blackboardInstitutionRoleGroup.getPortalRole();
  }

  /**
   * Static factory method to create instances of a PortalRolePrincipal
   * 
   * @param role
   *          PortalRole to represent
   * @return instance of a PortalRolePrincipal
   */
  public static PortalRolePrincipal createInstance(PortalRole role)
  {
    // Built directly from the role, not looked up through CSPrincipalManager.
    return new PortalRolePrincipal(new BlackboardInstitutionRoleGroup(role));
  }


  /**
   * Build proper Id for PortalRole to lookup a principal via {@link CSPrincipalManager}
   * 
   * @param role
   *          PortalRole to calculate the principal id for
   * @return proper CS principalId
   */
  public static String calculatePrincipalID(PortalRole role)
  {
    // Only role.getRoleID() feeds the ID. A null role throws NullPointerException.
    return BlackboardInstitutionRoleGroup.toBridelinGroupPrincipalID(role.getRoleID());
  }



  private final BlackboardInstitutionRoleGroup _blackboardInstitutionRoleGroup;

  /**
   * package ctor
   */
  PortalRolePrincipal(BlackboardInstitutionRoleGroup blackboardInstitutionRoleGroup)
  {
    super(blackboardInstitutionRoleGroup);
    this._blackboardInstitutionRoleGroup = blackboardInstitutionRoleGroup;

  }

}

package blackboard.cms.filesystem.security;

import blackboard.cms.bridelin.impl.BlackboardSystemRoleGroup;
import blackboard.data.user.User;
import blackboard.platform.api.PublicAPI;

/**
 * Bb CS Principal representing a Bb System Role
 * 
 * <p>
 * <b>Consumer Usage:</b>
 * 
 * getting instance of System role principal is as follows:
 * 
 * <pre>
 * // create a private instance of this principal
 * SystemRolePrincipal systemRolePrincipal5 = SystemRolePrincipal.createInstance(User.SystemRole.SYSTEM_ADMIN);
 * 
 * // calculate the proper principalID
 * String systemRolePrincipalID = SystemRolePrincipal.calculatePrincipalID(systemRolePrincipal5.getSystemRole());
 * 
 * // use CSPrincipalManager to get the CSPrincipal:
 * CSPrincipal systemRolePrincipal = CSPrincipalManager.loadByPrincipalID(systemRolePrincipalID);
 * </pre>
 * 
 * </p>
 * 
 */

@PublicAPI
public class SystemRolePrincipal extends CSPrincipal
{

  /**
   * Get the underlying system role this principal represents
   * 
   * @return the SystemRole instance
   */
  public User.SystemRole getSystemRole()
  {
    // Delegates to the backing system role group.
    return this._blackboardSystemRoleGroup.getSystemRole();
  }


  /**
   * static factory method for creation of an instance
   * 
   * @param role
   *          instance to base the SystemRolePrincipal on.
   * @return an initiated SystemRolePrincipal instance
   */
  public static SystemRolePrincipal createInstance(User.SystemRole role)
  {
    // Built directly from the role, not looked up through CSPrincipalManager.
    return new SystemRolePrincipal(new BlackboardSystemRoleGroup(role));
  }


  /**
   * static method to create the proper principal ID from a Bb SystemRole
   * 
   * @param role
   *          system role to build id for
   * @return the principalID used by Bridelin PrincipalManager static factory
   */
  public static String calculatePrincipalID(User.SystemRole role)
  {
    // The role itself is passed to the ID builder; no field of it is extracted here.
    return BlackboardSystemRoleGroup.toBridelinGroupPrincipalID(role);
  }


  /** private member */
  private final BlackboardSystemRoleGroup _blackboardSystemRoleGroup;

  /** protected ctor */
  protected SystemRolePrincipal(BlackboardSystemRoleGroup blackboardSystemRoleGroup)
  {
    // Unlike the sibling principals, this constructor is protected, so subclasses outside the
    // package can reach it.
    super(blackboardSystemRoleGroup);
    this._blackboardSystemRoleGroup = blackboardSystemRoleGroup;
  }
}

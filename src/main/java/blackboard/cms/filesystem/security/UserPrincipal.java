package blackboard.cms.filesystem.security;

import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.log.LogServiceFactory;

/**
 * CSPrincipal representing a Blackboard user
 * 
 */

@PublicAPI
public class UserPrincipal extends CSPrincipal
{
  /**
   * Getter for user represented by this UserPrincipal instance
   */
  public User getUser()
  {
    return this._blackboardUser.getUser();
  }

  /**
   * Create an instance of UserPrincipal from a bb user to back it.
   * 
   * @param user
   *          User to use as a backing instance for the principal
   * @return instance of UserPrincipal
   */
  public static UserPrincipal createInstance(User user)
  {
    // The result of buildBlackboardUser is cast to BlackboardUser. Any other type fails here with
    // ClassCastException.
    return new UserPrincipal((BlackboardUser) BlackboardUser.buildBlackboardUser(user));
  }


  /**
   * Calculate the CS principalID for the given bb user.
   * 
   * @param user
   *          bb User to compute principalID from
   * @return string representation of principalID used by CS - null on failure!
   */
  public static String calculatePrincipalID(User user)
  {
    // Stays null when the lookup below fails, so callers must check before using it as a principal
    // ID.
    String principalID = null;
    try
    {
      // A null user throws NullPointerException here; only PersistenceException is caught.
      principalID = BlackboardUser.bbUserIdToBridelinPrincipalID(user.getId());
    } catch (PersistenceException pe)
    {
      // Logged only at debug level; the failure reaches the caller just as a null return.
      LogServiceFactory.getInstance().logDebug("failure attempting principal match", pe);
    }
    return principalID;
  }


  /** private member */
  private final BlackboardUser _blackboardUser;

  /**
   * package ctor
   */
  UserPrincipal(BlackboardUser blackboardUser)
  {
    super(blackboardUser);
    this._blackboardUser = blackboardUser;
  }

}

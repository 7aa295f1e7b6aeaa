package blackboard.cms.util;

import blackboard.cms.bridelin.impl.BlackboardPrincipalMgr;
import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.PrincipalBase;
import com.bridelin.security.api.PrincipalManager;

/**
 * Display names for the principals recorded on content-system entries (creator, owner, last editor).
 */
public class BbPrincipalUtil
{
  public static String getPrincipalDisplayName(String principalId) throws BridelinException, PersistenceException
  {
    // The short name style is used by default.
    return getPrincipalDisplayName(principalId, BbLocale.Name.SHORT);
  }

  /**
   * A Blackboard user is shown by name in the given style of the current locale; any other principal by its own
   * display name. Principals that no longer exist get the name of {@link #getPrincipalNameForNonUser(String)}.
   */
  public static String getPrincipalDisplayName(String principalId, BbLocale.Name style)
    throws BridelinException, PersistenceException
  {
    // A null id gives an empty name instead of an exception.
    if (principalId == null)
    {
      return "";
    }
    // The guest principal is checked before the prefix test, so it is never looked up as a
    // Blackboard user.
    if (BlackboardPrincipalMgr.GUEST_USER_PRINCIPAL_ID.equals(principalId))
    {
      return getPrincipalNameForNonUser(principalId);
    }
    if (principalId.startsWith(BlackboardUser.PRINCIPAL_ID_PREFIX))
    {
      // A user who has been deleted raises KeyNotFoundException and is shown as a deleted user.
      // Any other PersistenceException propagates.
      Id userId = BlackboardUser.bridelinUserPrincipalIDToId(principalId);
      try
      {
        User user = UserDbLoader.Default.getInstance().loadById(userId);
        return LocaleManagerFactory.getInstance().getLocale().formatName(user, style);
      }
      catch (KeyNotFoundException e)
      {
        return getPrincipalNameForNonUser(principalId);
      }
    }
    // This is any other kind of principal. One that no longer exists is shown by its id.
    PrincipalBase principal = PrincipalManager.findPrincipalBase(principalId);
    if (principal == null)
    {
      return getPrincipalNameForNonUser(principalId);
    }
    return principal.getDisplayName();
  }

  /**
   * The name shown for a principal that is not (or no longer) a user: the system user for the guest principal,
   * "deleted user" for a Blackboard user principal whose user is gone, otherwise the principal id itself.
   */
  public static String getPrincipalNameForNonUser(String principalId)
  {
    if (BlackboardPrincipalMgr.GUEST_USER_PRINCIPAL_ID.equals(principalId))
    {
      return BundleManagerFactory.getInstance().getBundle("cs_errors").getString("SYSTEM_USER");
    }
    // The null check is needed because this method is public. A null id returns null.
    if (principalId != null && principalId.startsWith(BlackboardUser.PRINCIPAL_ID_PREFIX))
    {
      return BundleManagerFactory.getInstance().getBundle("cs_permissions").getString("permissions.terms.deleteduser");
    }
    return principalId;
  }
}

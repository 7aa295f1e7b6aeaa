package blackboard.cms.filesystem.security;

import blackboard.cms.filesystem.CSFileSystemException;
import blackboard.cms.util.CSExceptionUtil;
import blackboard.platform.api.PublicAPI;
import blackboard.util.ExceptionUtil;

import com.bridelin.security.api.Principal;

/**
 * Base class for wrapped Bridelin CS principals
 * 
 * <p>
 * <b>Consumer Usage:</b>
 * 
 * users get instances of CSPrincipal for entries in CSAccessControlEntries for CSAccessControlLists of CSEntries
 * 
 * </p>
 * 
 */

@PublicAPI
public abstract class CSPrincipal
{

  /**
   * Getter for principalID. See Principal.getPrincipalID() for more information.
   */
  public String getPrincipalID() throws CSFileSystemException
  {
    try
    {
      // Catches Throwable, so errors thrown by the backing principal also come out as a
      // CSFileSystemException.
      return this._principal.getPrincipalID();
    } catch (Throwable e)
    {
      // This check must stay before the conversion so it sees the original throwable.
      ExceptionUtil.checkForThreadDeath(e);
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }


  /**
   * Retrieve display name of the PrincipalBase. See PrincipalBase.getDisplayName() for additional info.
   * 
   * @return display name for the user.
   */
  public String getDisplayName() throws CSFileSystemException
  {
    try
    {
      return this._principal.getDisplayName();
    } catch (Throwable e)
    {
      ExceptionUtil.checkForThreadDeath(e);
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }

  /**
   * ctor
   */
  public CSPrincipal(Principal principal)
  {
    // Subclasses pass their typed backing group here and also keep their own typed reference to
    // it.
    this._principal = principal;
  }

  /** backing principal base */
  Principal _principal;

}

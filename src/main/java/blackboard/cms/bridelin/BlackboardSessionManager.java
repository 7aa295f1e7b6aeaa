package blackboard.cms.bridelin;

import blackboard.cms.filesystem.security.CSPrincipal;
import blackboard.persist.PersistenceException;
import blackboard.platform.context.Context;

import com.bridelin.security.api.PrincipalBase;
import com.bridelin.security.api.UserBase;

/**
 * Effectively this class provides an extension point for other plugins to provide alternate methods of establishing the user in the mapping from
 * UserBase to CSUserBase.
 */
public interface BlackboardSessionManager
{
  /**
   * Name other plugins use to supply an implementation; it must match the name they register
   * under.
   */
  public static final String EXTENSION_POINT = "blackboard.bridelin.sessionManager";

  public UserBase getUserBaseFromRequestInContext(Context context);

  /**
   * Unlike the other methods, this lookup may throw PersistenceException, which callers must
   * handle.
   */
  public UserBase getPreviouslyAuthenticatedUser() throws PersistenceException;

  public CSPrincipal castToCSPrincipal(PrincipalBase base);
}

package blackboard.cms.filesystem.security;

import blackboard.cms.filesystem.CSFileSystemException;
import blackboard.cms.util.CSExceptionUtil;
import blackboard.cms.bridelin.impl.BlackboardCourseGroup;
import blackboard.cms.bridelin.impl.BlackboardCourseGroupGroup;
import blackboard.cms.bridelin.impl.BlackboardCourseRoleGroup;
import blackboard.cms.bridelin.impl.BlackboardInstitutionRoleGroup;
import blackboard.cms.bridelin.impl.BlackboardSystemRoleGroup;
import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.cms.bridelin.impl.PortfolioGroup;
import blackboard.platform.api.PublicAPI;

import com.bridelin.security.api.PrincipalBase;
import com.bridelin.security.api.PrincipalManager;

/**
 * Entry point for retrieving instances of CSPrincipals
 * 
 * <p>
 * <b>Consumer usage:</b>
 * 
 * To retrieve a principal:
 * 
 * <pre>
 * CSPrincipal principal = CSPrincipalManager.loadByPrincipalID(&quot;system_role:Instructor&quot;);
 * </pre>
 * 
 * </p>
 * 
 * 
 */

@PublicAPI
public class CSPrincipalManager
{

  /**
   * Load a CSPrincipal by PrincipalID
   * 
   * @param principalID
   * @return instance of CSPrincipal according to principal id
   * @throws CSFileSystemException
   */
  public static CSPrincipal loadByPrincipalID(String principalID) throws CSFileSystemException
  {
    try
    {
      // No principal found and an unrecognised type both come back as null, not as an exception.
      PrincipalBase p = PrincipalManager.findPrincipalBase(principalID);
      return castToCSPrincipal(p);
    } catch (Exception e)
    {
      throw CSExceptionUtil.castToCSFileSystemException(e);
    }
  }


  /**
   * cast local PrincipalBase interface to a CSPrincipal
   * 
   * @param p
   *          Bridelin implementation of PrincipalBase interface
   * @return matching CSPrincipal, or null if p is null or of an unknown type
   */
  private static CSPrincipal castToCSPrincipal(PrincipalBase p)
  {
    // An explicit null test. instanceof would also reject null and fall through to the same null
    // result.
    if (null == p)
    {
      return null;
    } else if (p instanceof BlackboardUser)
    {
      return new UserPrincipal((BlackboardUser) p);
    } else if (p instanceof BlackboardCourseGroup)
    {
      return new CoursePrincipal((BlackboardCourseGroup) p);
    } else if (p instanceof BlackboardCourseGroupGroup)
    {
      return new CourseGroupPrincipal((BlackboardCourseGroupGroup) p);
    } else if (p instanceof BlackboardCourseRoleGroup)
    {
      return new CourseRolePrincipal((BlackboardCourseRoleGroup) p);
    } else if (p instanceof BlackboardInstitutionRoleGroup)
    {
      return new PortalRolePrincipal((BlackboardInstitutionRoleGroup) p);
    } else if (p instanceof BlackboardSystemRoleGroup)
    {
      return new SystemRolePrincipal((BlackboardSystemRoleGroup) p);
    } else if (p instanceof PortfolioGroup)
    {
      return new PortfolioPrincipal((PortfolioGroup) p);
    }
    // A principal of any type not listed above is dropped silently and returned as null.
    return null;
  }

}

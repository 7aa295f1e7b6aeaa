/*
 * Names the PortalRoleId and PortfolioId properties under which PortfolioPortalRoleAccessDbMap
 * maps the role and portfolio foreign keys.
 */
package blackboard.cms.portfolio.impl;

import blackboard.data.BbObjectDef;

public interface PortfolioPortalRoleAccessDef extends BbObjectDef
{
  /** blackboard.data.role.PortalRole object identifier. */
  public static final String PORTAL_ROLE_ID = "PortalRoleId";
  
  /**
   * blackboard.cms.portfolio.Portfolio object identifier. 
   */
  public static final String PORTFOLIO_ID = "PortfolioId";
}

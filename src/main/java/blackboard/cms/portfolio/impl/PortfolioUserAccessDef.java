/*
 * Names the UserId and PortfolioId properties that PortfolioUserAccessDbMap maps to users_pk1 and
 * pflio_pk1.
 */
package blackboard.cms.portfolio.impl;

import blackboard.data.BbObjectDef;

public interface PortfolioUserAccessDef extends BbObjectDef
{
  /** blackboard.data.user.User object identifier. */
  public static final String USER_ID = "UserId";
  
  /**
   * blackboard.cms.portfolio.Portfolio object identifier. 
   */
  public static final String PORTFOLIO_ID = "PortfolioId";
}

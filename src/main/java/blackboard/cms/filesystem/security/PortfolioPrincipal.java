package blackboard.cms.filesystem.security;

import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.bridelin.impl.PortfolioGroup;
import blackboard.platform.api.PublicAPI;

/**
 * Represent a portfolio principal
 * 
 * 
 */

@PublicAPI
public class PortfolioPrincipal extends CSPrincipal
{
  /**
   * get the bb portfolio this PortfolioPrincipal represents
   * 
   * @return backing portfolio
   */
  public Portfolio getPortfolio()
  {
    // Delegates to the backing PortfolioGroup.
    return this._portfolioGroup.getPortfolio();
  }

  /**
   * create an instance of PortfolioPrincipal for a provided portfolio.
   * 
   * @param portfolio
   *          bb portfolio to instantiate a PortfolioPrincipal for
   * @return an instance of PortfolioPrincipal
   */
  public static PortfolioPrincipal createInstance(Portfolio portfolio)
  {
    // Built directly from the portfolio, not looked up through CSPrincipalManager.
    return new PortfolioPrincipal(new PortfolioGroup(portfolio));
  }


  /**
   * calculate the CS principalID for a bb portfolio
   * 
   * @param portfolio
   *          portfolio to calculate the principalID for
   * @return string value of principalId used by CSPrincipalManager
   */
  public static String calculatePrincipalID(Portfolio portfolio)
  {
    // Only portfolio.getId() feeds the ID. A null portfolio throws NullPointerException.
    return PortfolioGroup.toBridelinGroupPrincipalID(portfolio.getId());
  }


  private final PortfolioGroup _portfolioGroup;

  /**
   * package ctor
   */
  PortfolioPrincipal(PortfolioGroup portfolioGroup)
  {
    // Stored both in CSPrincipal and here with its concrete type, so getPortfolio() needs no cast.
    super(portfolioGroup);
    this._portfolioGroup = portfolioGroup;

  }

}

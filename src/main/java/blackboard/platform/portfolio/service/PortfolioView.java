package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.Portfolio;

/**
 * One entry of a user's list of portfolios.
 */
public class PortfolioView
{
  private final Portfolio _portfolio;

  public PortfolioView(Portfolio portfolio)
  {
    // The given reference is kept; null is not checked.
    _portfolio = portfolio;
  }

  public Portfolio getPortfolio()
  {
    return _portfolio;
  }
}

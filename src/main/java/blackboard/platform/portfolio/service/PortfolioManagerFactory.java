/*
 * Hands every caller the same PortfolioManagerImpl, created once when the class loads.
 */
package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.service.impl.PortfolioManagerImpl;

public class PortfolioManagerFactory
{
  private static final PortfolioManager INSTANCE = new PortfolioManagerImpl();

  public static PortfolioManager getInstance()
  {
    return INSTANCE;
  }
}

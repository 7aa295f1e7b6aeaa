package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.Portfolio;

import java.util.List;

/**
 * Access to the platform portfolios.
 */
public interface PortfolioManager
{
  /**
   * @param id the portfolio id
   * @return the portfolio with the given id
   * @throws PersistenceException if there is no such portfolio or the database failed
   */
  public Portfolio getPortfolio(Id id) throws PersistenceException;

  /**
   * @param query names the user
   * @return a view of each portfolio the user owns
   * @throws PersistenceException if the database failed
   */
  public List<PortfolioView> getAllPortfoliosForUser(PortfolioViewQuery query) throws PersistenceException;
}

/*
 * Runs single-table selects over PortfolioDbMap.TITLE_MAP. It loads either one portfolio by id or
 * every row owned by a user, and wraps each of the latter in a PortfolioView.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.service.PortfolioManager;
import blackboard.platform.portfolio.service.PortfolioView;
import blackboard.platform.portfolio.service.PortfolioViewQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the platform portfolios from their table.
 */
public class PortfolioManagerImpl implements PortfolioManager
{
  @Override
  public Portfolio getPortfolio(Id id) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioDbMap.TITLE_MAP);
    query.addWhere("id", id);
    query.run(null);
    Portfolio portfolio = (Portfolio) query.getResult();
    // A null result means no matching row and becomes a KeyNotFoundException, so this method never
    // returns null.
    if (portfolio == null)
    {
      throw new KeyNotFoundException("No portfolio " + id);
    }
    return portfolio;
  }

  @Override
  public List<PortfolioView> getAllPortfoliosForUser(PortfolioViewQuery query) throws PersistenceException
  {
    SimpleSelectQuery select = new SimpleSelectQuery(PortfolioDbMap.TITLE_MAP);
    select.addWhere("OwnerId", query.getUserId());
    select.run(null);
    // A user with no portfolios gets an empty list rather than null. The views keep the order in
    // which the query returned them.
    List<PortfolioView> views = new ArrayList<PortfolioView>();
    for (Object portfolio : select.getResults())
    {
      views.add(new PortfolioView((Portfolio) portfolio));
    }
    return views;
  }
}

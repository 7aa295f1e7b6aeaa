package blackboard.platform.portfolio.service;

import blackboard.persist.Id;

/**
 * Selects the portfolio views of one user.
 */
public class PortfolioViewQuery
{
  private final Id _userId;

  public PortfolioViewQuery(Id userId)
  {
    // Only the owner's id selects; no other filter is offered.
    _userId = userId;
  }

  public Id getUserId()
  {
    return _userId;
  }
}

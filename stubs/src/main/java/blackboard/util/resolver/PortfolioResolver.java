/*
 * Stand-in of the course-management server's resolver of the "portfolio" template variables: id, title.
 */
package blackboard.util.resolver;

import blackboard.platform.portfolio.Portfolio;

public class PortfolioResolver implements ResolverComponent
{
  private final Portfolio _portfolio;

  public PortfolioResolver(Portfolio portfolio)
  {
    _portfolio = portfolio;
  }

  public String[] getKeys()
  {
    return new String[] { "portfolio" };
  }

  public String resolve(String method, String[] attributes)
  {
    if ("id".equalsIgnoreCase(method))
    {
      return _portfolio.getId().toExternalString();
    }
    if ("title".equalsIgnoreCase(method))
    {
      return _portfolio.getTitle();
    }
    return null;
  }
}

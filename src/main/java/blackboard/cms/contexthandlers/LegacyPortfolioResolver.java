/*
 * Exposes a legacy cms portfolio to context resolution under the single key "legacyPortfolio",
 * answering only the "id" method with the external string of the portfolio's id.
 */
package blackboard.cms.contexthandlers;

import blackboard.base.NestedRuntimeException;
import blackboard.cms.portfolio.Portfolio;
import blackboard.util.resolver.ResolverComponent;

public class LegacyPortfolioResolver implements ResolverComponent
{

  private final Portfolio _portfolio;

  /**
   * Create the resolver from the Portfolio object.
   */
  public LegacyPortfolioResolver(Portfolio p)
  {
      this._portfolio = p;
  }

  @Override
    public String[] getKeys() {

      return new String[]{"legacyPortfolio"};
  }

  @Override
    public String resolve(String method, String[] attributes) {

      try
      {
          // Any method other than "id", in any letter case, yields null; a failure while reading
          // the id is rethrown unchecked as NestedRuntimeException.
          if (! "id".equalsIgnoreCase(method))
          {
            return null;
          }

          return _portfolio.getId().getExternalString();
      }
      catch (Exception e)
      {
        throw new NestedRuntimeException(e);
      }
  }
}

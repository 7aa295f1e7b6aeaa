/*
 * Maps per-user access rows in pflio_acc_user, each pairing a CMS portfolio with a user.
 * PortfolioSearch counts a portfolio as accessible to the searching user when such a row names
 * that user and the portfolio is available.
 */
package blackboard.cms.portfolio.impl;

import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioUserAccess;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;

public class PortfolioUserAccessDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(PortfolioUserAccess.class, "pflio_acc_user");

  /**
   * Populated once at class initialization, right after MAP is assigned.
   */
  static
  {
    MAP.addMapping(new IdMapping("id", PortfolioUserAccess.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    MAP.addMapping(new IdMapping("PortfolioId", Portfolio.DATA_TYPE, "pflio_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping("UserId", User.DATA_TYPE, "users_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
  
  }
}

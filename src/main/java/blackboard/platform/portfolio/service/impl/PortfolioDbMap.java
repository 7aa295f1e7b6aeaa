/*
 * Builds the mapping between Portfolio attributes and the columns of table prtfl once, when the
 * class loads. PortfolioManagerImpl runs all its selects through it. The attribute names used here
 * are the keys that the Portfolio constructor sets and that its getters read.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.StringMapping;
import blackboard.platform.portfolio.Portfolio;

/**
 * Mapping of the platform portfolio table: the portfolio's title and description, its owner and the indicators that
 * decide its kind and who may view it.
 */
public class PortfolioDbMap
{
  public static final DbObjectMap TITLE_MAP;
  static
  {
    TITLE_MAP = new DbBbObjectMap(Portfolio.class, "prtfl");
    // Selects match "id" through this mapping. getPortfolio looks portfolios up by this key.
    TITLE_MAP.addMapping(new IdMapping("id", Portfolio.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    // getAllPortfoliosForUser filters on OwnerId, which holds a user id and so carries User's data
    // type.
    TITLE_MAP.addMapping(new IdMapping("OwnerId", User.DATA_TYPE, "users_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    TITLE_MAP.addMapping(new StringMapping("Title", "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    TITLE_MAP.addMapping(new StringMapping("Description", "description", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
    // basic_ind decides the kind of portfolio: Portfolio reads true as a personal portfolio and
    // false as an outcomes one.
    TITLE_MAP.addMapping(new BooleanMapping("BasicInd", "basic_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    TITLE_MAP.addMapping(new BooleanMapping("AvailableInd", "available_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    TITLE_MAP.addMapping(new BooleanMapping("AccountsAccessInd", "acc_accounts_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
  }
}

/*
 * Maps portfolio-to-portal-role access rows in pflio_acc_portal_role. PortfolioSearch reads this
 * table to admit a searching user whose institution role, taken from users or user_roles, matches
 * a row for the portfolio.
 */
package blackboard.cms.portfolio.impl;

import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioPortalRoleAccess;
import blackboard.data.role.PortalRole;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;

public class PortfolioPortalRoleAccessDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(PortfolioPortalRoleAccess.class, "pflio_acc_portal_role");

  /**
   * Fills MAP once at class initialization with the key and the two foreign keys.
   */
  static
  {
    MAP.addMapping(new IdMapping("id", PortfolioPortalRoleAccess.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
    MAP.addMapping(new IdMapping("PortfolioId", Portfolio.DATA_TYPE, "pflio_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
    MAP.addMapping(new IdMapping("PortalRoleId", PortalRole.DATA_TYPE, "portal_role_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
  
  }
}

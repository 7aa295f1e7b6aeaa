/*
 * Maps pass objects to the pflio_pass table and links each row to a CMS portfolio through
 * pflio_pk1. Each row also stores a password flag, the password text, e-mail addresses, a title,
 * and expiry and sent dates.
 */
package blackboard.cms.portfolio.impl;

import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioPass;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.CalendarMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.StringMapping;

public class PortfolioPassDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(PortfolioPass.class, "pflio_pass");

  /**
   * Runs once at class initialization, after MAP is built, so the mappings are in place before
   * other code can read MAP.
   */
  static
  {
      MAP.addMapping(new IdMapping("id", PortfolioPass.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
      // Ties this foreign key column to the CMS Portfolio data type, not the platform portfolio
      // type.
      MAP.addMapping(new IdMapping("PortfolioId", Portfolio.DATA_TYPE, "pflio_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
      MAP.addMapping(new BooleanMapping("PasswordInd", "password_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
      MAP.addMapping(new StringMapping("Password", "password", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      MAP.addMapping(new StringMapping("EmailAddresses", "email_addresses", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
      MAP.addMapping(new StringMapping("Title", "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      MAP.addMapping(new CalendarMapping("ExpireDate", "expire_date", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
      MAP.addMapping(new CalendarMapping("SentDate", "sent_date", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
  }
}

/*
 * Maps the page template object's properties to columns of the pflio_page_tmplt table: a primary
 * key, an availability flag, HTML content held as a CLOB, and a title.
 */
package blackboard.cms.portfolio.impl;

import blackboard.cms.portfolio.PortfolioPageTemplate;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.ClobMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.StringMapping;

public class PortfolioPageTemplateDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(PortfolioPageTemplate.class, "pflio_page_tmplt");

  /**
   * Runs once when the class initializes, right after MAP is assigned, so any code that reads MAP
   * sees all four mappings.
   */
  static
  {
      MAP.addMapping(new IdMapping("id", PortfolioPageTemplate.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
      MAP.addMapping(new BooleanMapping("AvailableInd", "available_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
      MAP.addMapping(new ClobMapping("Html", "html_data", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
      MAP.addMapping(new StringMapping("Title", "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
  }
}

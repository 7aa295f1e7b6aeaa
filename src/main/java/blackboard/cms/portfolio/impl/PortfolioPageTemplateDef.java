package blackboard.cms.portfolio.impl;

import blackboard.data.BbObjectDef;

/**
 * Property names for PortfolioPageTemplate. Each value must match the name passed to its mapping
 * in PortfolioPageTemplateDbMap.
 */
public interface PortfolioPageTemplateDef extends BbObjectDef
{
  /** Availability flag identifier. */
  public static final String AVAILABLE_IND = "AvailableInd";

  /** HTML content identifier. */
  public static final String HTML = "Html";

 /**
  * Title identifier. 
  */
  public static final String TITLE = "Title";
}

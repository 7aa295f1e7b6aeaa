/*
 * Names the attribute keys that PortfolioItemDbMap binds to columns; the string values, not the
 * interface itself, carry that link.
 */
package blackboard.cms.portfolio.impl;

import blackboard.data.BbObjectDef;

public interface PortfolioItemDef extends BbObjectDef
{
	/**
	 * Boolean.
	 */
	public static final String AVAILABLE_IND 		= "AvailableInd";
	
	/**
	 * FileEntryPath is the one key mapped to two columns.
	 */
	public static final String FILE_ENTRY_PATH 	= "FileEntryPath";
	
	public static final String HREF 				= "Href";
	
	public static final String HTML 				= "Html";
	
	public static final String PORTFOLIO_ID 		= "PortfolioId";
	
	public static final String POSITION 			= "Position";
	
	public static final String TITLE 				= "Title";
	
	public static final String TYPE 				= "Type";
}

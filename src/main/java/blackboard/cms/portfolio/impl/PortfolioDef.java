package blackboard.cms.portfolio.impl;

import blackboard.data.BbObjectDef;

/**
 * Attribute names for Portfolio. PortfolioDbMap repeats them as string literals rather than
 * referring to these constants, so renaming one here means changing it there too. OWNER_ID and
 * BUTTONSTYLE_ID hold ids.
 */
public interface PortfolioDef extends BbObjectDef
{
	/**
	 * Boolean. whether the portfolio is available.
	 */
	public static final String AVAILABLE_IND 		= "AvailableInd";
	
	/**
	 * Boolean. whether comments are shared.
	 */
	public static final String COMMENTS_SHARED_IND 	= "CommentsSharedInd";
	
	/**
	 * Boolean. accounts access indicator.
	 */
	public static final String ACCOUNTS_ACCESS_IND 	= "AccountsAccessInd"; 
	
	/**
	 * Boolean. text navigation indicator.
	 */
	public static final String TEXT_NAV_IND 		= "TextNavInd";
	/**
	 * User. Portfolio owner.
	 */
	public static final String OWNER_ID 			= "OwnerId";
	
	/**
	 * ButtonStyle. The button style of the Portfolio.
	 */
	public static final String BUTTONSTYLE_ID		= "ButtonStyleId";
	
	/**
	 * String. The Portfolio title.
	 */
	public static final String TITLE				= "Title";
	
	/**
	 * String. The Portfolio description.
	 */
	public static final String DESCRIPTION			= "Description";
	
	/**
	 * String. The Portfolio's learning objectives.
	 */
	public static final String LEARNING_OBJECTIVES	= "LearningObjectives";
	
	/**
	 * String. The Portfolio text color.
	 */
	public static final String TEXT_COLOR			= "TextColor";
	
	/**
	 * String. The Portfolio background color.
	 */
	public static final String BG_COLOR				= "BgColor";
}

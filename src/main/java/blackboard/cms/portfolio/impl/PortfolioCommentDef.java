package blackboard.cms.portfolio.impl;

import blackboard.data.BbObjectDef;

/**
 * Attribute names for PortfolioComment. PortfolioCommentDbMap binds each one to a column, so these
 * strings must stay in step with it.
 */
public interface PortfolioCommentDef extends BbObjectDef
{
	/**
	 * String. comment text.
	 */
	public static final String COMMENT = "Comment";
	/**
	 * FormattedText.Type. formatting type.
	 */
	public static final String TEXT_FORMAT = "TextFormat";
	/**
	 * java.util.Calendar. posted date.
	 */
	public static final String DATE_POSTED = "DatePosted";
	/**
	 * Id. posted by user id.
	 */
	public static final String USER_ID = "UserId";
	/**
	 * Id. portfolio id.
	 */
	public static final String PORTFOLIO_ID = "PortfolioId";
	/**
	 * String. posted by.
	 */
	public static final String POSTED_BY = "PostedBy";
}

package blackboard.cms.portfolio.impl;

import blackboard.data.BbObjectDef;

/**
 * Attribute names that PortfolioCourseAccessDbMap binds to the pflio_acc_course columns.
 */
public interface PortfolioCourseAccessDef extends BbObjectDef
{
	/**
	 * Type: Id<br>
	 * The id of the Portfolio exposed to the course.
	 */
	public static final String PORTFOLIO_ID = "PortfolioId";
	
	/**
	 * Type: Id<br>
	 * The id of the Course to which the Portfolio receives access.
	 */
	public static final String COURSE_ID = "CourseId";
}

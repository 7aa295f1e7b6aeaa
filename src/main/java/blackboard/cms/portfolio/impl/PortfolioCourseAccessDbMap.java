/*
 * Maps each record that grants a course access to a portfolio onto table pflio_acc_course: a key
 * column plus two id columns, typed as a Portfolio and a Course.
 */
package blackboard.cms.portfolio.impl;

import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioCourseAccess;
import blackboard.data.course.Course;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;

public class PortfolioCourseAccessDbMap
{
	public static final DbObjectMap MAP;

	static
	{
		MAP = new DbBbObjectMap(PortfolioCourseAccess.class,
				"pflio_acc_course");
		MAP.addMapping(new IdMapping("id",
				PortfolioCourseAccess.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
		MAP.addMapping(new IdMapping(PortfolioCourseAccessDef.PORTFOLIO_ID,
				Portfolio.DATA_TYPE, "pflio_pk1", Mapping.Use.INPUT,
						Mapping.Use.INPUT, false));
		// The property names come from PortfolioCourseAccessDef, so the object must hold its ids
		// under "PortfolioId" and "CourseId" for these columns to be filled.
		MAP.addMapping(new IdMapping(PortfolioCourseAccessDef.COURSE_ID,
				Course.DATA_TYPE, "crsmain_pk1", Mapping.Use.INPUT,
						Mapping.Use.INPUT, false));
	}
}

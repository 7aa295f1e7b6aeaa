/*
 * Builds, once when the class loads, the table mapping used to store portfolio comments in
 * pflio_comment; each addMapping ties a property name from PortfolioCommentDef to a column, and
 * the finished MAP is shared by every caller.
 */
package blackboard.cms.portfolio.impl;

import blackboard.base.FormattedText;
import blackboard.cms.portfolio.Portfolio;
import blackboard.cms.portfolio.PortfolioComment;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.BbEnumMapping;
import blackboard.persist.impl.mapping.CalendarMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.StringMapping;

public class PortfolioCommentDbMap
{
	public static final DbObjectMap MAP;

	static
	{
		MAP = new DbBbObjectMap(PortfolioComment.class, "pflio_comment");
		// pk1 is the one column here not mapped as INPUT for both uses, and its property is named
		// by the literal "id" rather than a Def constant.
		MAP.addMapping(new IdMapping("id", PortfolioComment.DATA_TYPE,
				"pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
		MAP.addMapping(new StringMapping(PortfolioCommentDef.COMMENT,
				"comment_text", Mapping.Use.INPUT, Mapping.Use.INPUT, false,
				true));
		MAP.addMapping(new CalendarMapping(PortfolioCommentDef.DATE_POSTED,
				"date_posted", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
		MAP.addMapping(new StringMapping(PortfolioCommentDef.POSTED_BY,
				"posted_by", Mapping.Use.INPUT, Mapping.Use.INPUT, false,
				true));
		MAP.addMapping(new IdMapping(PortfolioCommentDef.USER_ID,
				User.DATA_TYPE, "users_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT,
				false));
		MAP.addMapping(new IdMapping(PortfolioCommentDef.PORTFOLIO_ID,
				Portfolio.DATA_TYPE, "pflio_pk1", Mapping.Use.INPUT,
						Mapping.Use.INPUT, false));
		// The text format is stored as a one-letter code: saving a SMART_TEXT comment writes "S",
		// and reading "P" yields PLAIN_TEXT; HTML is registered as this mapping's default.
		BbEnumMapping mapping = new BbEnumMapping(PortfolioCommentDef.
				TEXT_FORMAT, "text_format_type", Mapping.Use.INPUT,
				Mapping.Use.INPUT, false);
		mapping.bind(FormattedText.Type.HTML, "H");
		mapping.bind(FormattedText.Type.SMART_TEXT, "S");
		mapping.bind(FormattedText.Type.PLAIN_TEXT, "P");
		mapping.setDefault(FormattedText.Type.HTML);
		MAP.addMapping(mapping);
	}
}

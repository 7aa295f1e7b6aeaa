/*
 * Defines, when the class loads, how a Portfolio's attributes map onto columns of table pflio,
 * from its key, owner and button style ids to its texts, flags, colors and modification date.
 */
package blackboard.cms.portfolio.impl;

import blackboard.cms.portfolio.Portfolio;
import blackboard.data.course.ButtonStyle;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.StringMapping;

public class PortfolioDbMap 
{
	public static final DbObjectMap MAP;
	static
	{
		MAP = new DbBbObjectMap(Portfolio.class, "pflio");
		MAP.addMapping(new IdMapping("id",Portfolio.DATA_TYPE,"pk1",Mapping.Use.OUTPUT,Mapping.Use.NONE,true));
		// These property names are written as literals rather than PortfolioDef constants; each
		// must stay equal to its constant, for example "OwnerId", so renaming only one side would
		// separate attribute and column.
		MAP.addMapping(new IdMapping("OwnerId",User.DATA_TYPE,"owner_users_pk1",Mapping.Use.INPUT,Mapping.Use.INPUT,false));
		MAP.addMapping(new IdMapping("ButtonStyleId",ButtonStyle.DATA_TYPE,"buttonstyles_pk1",Mapping.Use.INPUT,Mapping.Use.INPUT,false));
		// Title, description and learning objectives use the six-argument StringMapping, while the
		// two color columns use the five-argument form.
		MAP.addMapping(new StringMapping("Title","title",Mapping.Use.INPUT,Mapping.Use.INPUT,false,true));
		MAP.addMapping(new StringMapping("Description","description",Mapping.Use.INPUT,Mapping.Use.INPUT,false,true));
		MAP.addMapping(new StringMapping("LearningObjectives","lrning_obj",Mapping.Use.INPUT,Mapping.Use.INPUT,false,true));
		MAP.addMapping(new BooleanMapping("AvailableInd","available_ind",Mapping.Use.INPUT,Mapping.Use.INPUT,false));
		MAP.addMapping(new BooleanMapping("CommentsSharedInd","comments_shared_ind",Mapping.Use.INPUT,Mapping.Use.INPUT,false));
		MAP.addMapping(new BooleanMapping("AccountsAccessInd","acc_accounts_ind",Mapping.Use.INPUT,Mapping.Use.INPUT,false));
		MAP.addMapping(new BooleanMapping("TextNavInd","text_nav_ind",Mapping.Use.INPUT,Mapping.Use.INPUT,false));
		MAP.addMapping(new StringMapping("TextColor","text_color",Mapping.Use.INPUT,Mapping.Use.INPUT,false));
		MAP.addMapping(new StringMapping("BgColor","bg_color",Mapping.Use.INPUT,Mapping.Use.INPUT,false));
		// DateModifiedMapping is the only mapping here built without arguments, so its property
		// and column come from its own defaults.
		MAP.addMapping(new DateModifiedMapping());
	}

}

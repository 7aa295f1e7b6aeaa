/*
 * Builds, once when the class loads, the shared map that persistence code reads through MAP to tie
 * LOCategory objects to the lo_category table's pk1, parent_pk1 and title columns.
 */
package blackboard.cms.lrngobj.impl;

import blackboard.cms.lrngobj.LOCategory;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.StringMapping;

public class LOCategoryDbMap {

	public static final DbObjectMap MAP;
	
	static {
		/*Create a DbObjectMap*/
		MAP = new DbBbObjectMap(LOCategory.class, "lo_category");
		
		MAP.addMapping(new IdMapping("id", LOCategory.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
		// The parent id uses LOCategory's own data type, so a category points at another category
		// row.
		MAP.addMapping(new IdMapping(LOCategoryDef.PARENT_ID, LOCategory.DATA_TYPE, "parent_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
		MAP.addMapping(new StringMapping(LOCategoryDef.TITLE, "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
	}
}

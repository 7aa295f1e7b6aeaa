/*
 * Builds, once when the class loads, the shared map that ties LOItem objects to the lo_item table.
 * Each property key from LOItemDef is paired with one column: ids, text fields, two availability
 * flags, two dates and a status stored as text. Persistence code reads the finished map through
 * MAP, so every mapping must be added inside this static block before any use.
 */
package blackboard.cms.lrngobj.impl;

import blackboard.cms.lrngobj.LOCategory;
import blackboard.cms.lrngobj.LOItem;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.BbEnumMapping;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.CalendarMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.StringMapping;

public class LOItemDbMap {

	public static final DbObjectMap MAP;
	
	static {
		/*Create a DbObjectMap*/
		MAP = new DbBbObjectMap(LOItem.class, "lo_item");
		
		MAP.addMapping(new IdMapping("id", LOItem.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));
		// The category id uses LOCategory's data type, linking each item to a row of the
		// lo_category table.
		MAP.addMapping(new IdMapping(LOItemDef.CATEGORY_ID, LOCategory.DATA_TYPE, "lo_category_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
		// Approver and submitter both use User's data type, so each holds a user id in its own
		// column.
		MAP.addMapping(new IdMapping(LOItemDef.APPROVER_ID, User.DATA_TYPE, "approver_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
		MAP.addMapping(new IdMapping(LOItemDef.SUBMITTER_ID, User.DATA_TYPE, "submitter_pk1", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
		MAP.addMapping(new StringMapping(LOItemDef.TITLE, "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
		MAP.addMapping(new StringMapping(LOItemDef.DESCRIPTION, "description", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
		MAP.addMapping(new StringMapping(LOItemDef.FILE_ENTRY_PATH, "file_entry_path", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
		MAP.addMapping(new StringMapping(LOItemDef.KEYWORDS, "keywords", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
		// The LearningObjectives property is stored in a column named lrning_obj, which differs
		// from the key's name.
		MAP.addMapping(new StringMapping(LOItemDef.LEARNING_OBJECTIVES, "lrning_obj", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
		MAP.addMapping(new StringMapping(LOItemDef.AUTHORS, "authors", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));
		MAP.addMapping(new BooleanMapping(LOItemDef.AVAILABLE_EXTERNAL_IND, "available_ext_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
		MAP.addMapping(new BooleanMapping(LOItemDef.AVAILABLE_INTERNAL_IND, "available_int_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
		MAP.addMapping(new CalendarMapping(LOItemDef.SUBMITTED_DATE, "submitted_date", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
		MAP.addMapping(new CalendarMapping(LOItemDef.APPROVED_DATE, "approved_date", Mapping.Use.INPUT, Mapping.Use.INPUT, false));
		
		// Status is kept as text in the status column rather than as a number.
		BbEnumMapping bbEnumMapping = new BbEnumMapping(LOItemDef.STATUS, "status", Mapping.Use.INPUT, Mapping.Use.INPUT, false);
		// Each of the three constants is bound to the exact text saved in the column, so changing
		// any of these strings would stop rows already saved from matching their constant.
		bbEnumMapping.bind(LOItem.Status.PENDING, "PENDING");
		bbEnumMapping.bind(LOItem.Status.APPROVED, "APPROVED");
		bbEnumMapping.bind(LOItem.Status.REJECTED, "REJECTED");
		// LOItem.Status.DEFAULT is registered as this mapping's default, separate from the three
		// bound values.
		bbEnumMapping.setDefault(LOItem.Status.DEFAULT);
		MAP.addMapping(bbEnumMapping);
	}
}

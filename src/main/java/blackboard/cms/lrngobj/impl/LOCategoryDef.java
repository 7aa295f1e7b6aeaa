/*
 * Property keys, beyond the base definition, that LOCategoryDbMap binds to category columns.
 */
package blackboard.cms.lrngobj.impl;

import blackboard.data.BbObjectDef;

public interface LOCategoryDef extends BbObjectDef {

	/***************************************************************
	Additional Properties
	*****************************************************************/
	public static final String PARENT_ID = "ParentId";

	public static final String TITLE = "Title";
}

/*
 * Property keys for learning object items; each must match the key LOItemDbMap pairs with a
 * lo_item column.
 */
package blackboard.cms.lrngobj.impl;

import blackboard.data.BbObjectDef;

public interface LOItemDef extends BbObjectDef {

	/***************************************************************
	Additional Properties
	*****************************************************************/
	public static final String CATEGORY_ID = "CategoryId";

	public static final String APPROVER_ID = "ApproverId";
	
	public static final String SUBMITTER_ID = "SubmitterId";
	
	public static final String TITLE = "Title";
	
	public static final String DESCRIPTION = "Description";
	
	public static final String FILE_ENTRY_PATH = "FileEntryPath";
	
	public static final String KEYWORDS = "Keywords";
	
	/**
	 * Saved in the lrning_obj column, whose name differs from this key.
	 */
	public static final String LEARNING_OBJECTIVES = "LearningObjectives";
	
	public static final String AUTHORS = "Authors";
	
	public static final String AVAILABLE_EXTERNAL_IND = "AvailableExternalInd";
	
	public static final String AVAILABLE_INTERNAL_IND = "AvailableInternalInd";
	
	/**
	 * Holds a LOItem.Status value, stored as PENDING, APPROVED or REJECTED text.
	 */
	public static final String STATUS = "Status";
	
	public static final String SUBMITTED_DATE = "SubmittedDate";
	
	public static final String APPROVED_DATE = "ApprovedDate";
	
}

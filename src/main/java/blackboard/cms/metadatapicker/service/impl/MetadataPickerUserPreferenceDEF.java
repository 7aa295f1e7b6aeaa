/*
 * Property names that MetadataPickerUserPreference's @Column annotations use as their def values.
 */
package blackboard.cms.metadatapicker.service.impl;

public class MetadataPickerUserPreferenceDEF {

	public static final String METADATA_FORMAT = "metadataFormat";

	public static final String IN_SYNCH = "inSynch";

	public static final String ASSOCIATION_ID = "associationId";

}

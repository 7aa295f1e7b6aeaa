/*
 * Tag names for the XML form of a metadata user preference, its format and sync flag, and its list
 * of attributes.
 */
package blackboard.cms.metadatapicker.service;

public interface MetadataPickerXmlDef {
	public static final String PREFERENCE = "METADATAUSERPREFERENCE";
	public static final String FORMAT = "FORMAT";
	public static final String SYNCHRONIZED = "SYNCHRONIZED";
	public static final String ATTRIBUTES = "ATTRIBUTES";
	public static final String ATTRIBUTE = "ATTRIBUTE";
	public static final String FIELDNAME = "FIELDNAME";
}

/*
 * Property names that the @Column annotations of MetadataPickerAttributeValues use as their def
 * values.
 */
package blackboard.cms.metadatapicker.service.impl;

public class MetadataPickerAttributeValuesDEF {

	public static final String ATTRIBUTE_VALUE = "attributeValue";

	public static final String FIELD_ID = "fieldId";

	public static final String USER_PREFERENCE_ID = "userPreferenceId";

	public static final String ATTRIBUTE_NAME = "attributeName";

}

/*
 * Maps one attribute row of mdata_pkr_attr_val, which belongs to one user preference. The row
 * holds a value plus either a form field id or a stored attribute name. The setters store raw
 * keys. The name and label getters look those keys up in the "field" resource bundle, so callers
 * get localized text back.
 */
package blackboard.cms.metadatapicker;

import blackboard.cms.metadatapicker.service.impl.MetadataPickerAttributeValuesDEF;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.contentsystem.data.IMetadataPickerAttributeValues;
import blackboard.platform.forms.Field;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.StringUtil;

@Table("mdata_pkr_attr_val")
public class MetadataPickerAttributeValues extends AbstractIdentifiable implements IMetadataPickerAttributeValues {
	
	@SuppressWarnings("unchecked")
	public static final DataType DATA_TYPE = new DataType(MetadataPickerAttributeValues.class);


	@Column(value = "mdata_attr_val", def = MetadataPickerAttributeValuesDEF.ATTRIBUTE_VALUE, multiByte = true)
	private String _attributeValue;
	
	@Column(value = "mdata_attr_nm", def = MetadataPickerAttributeValuesDEF.ATTRIBUTE_NAME, multiByte = true)
	private String _attributeName;
	
	@Column(value = "field_pk1", def = MetadataPickerAttributeValuesDEF.FIELD_ID)
	@RefersTo(Field.class)
	private Id _fieldId;

	@Column(value = "mdata_pkr_usr_pref_pk1", def = MetadataPickerAttributeValuesDEF.USER_PREFERENCE_ID)
	@RefersTo(MetadataPickerUserPreference.class)
	private Id _userPreferenceId;

 	public static final String RESOURCE_BUNDLE = "field";

	/**
	 * This is not a mapped column. The attribute-values DAO fills it from the label column of its
	 * load queries, with the empty string as the default.
	 */
	private String _label;

	public void setLabel(String label) {
		this._label = label;
	}
	
	/**
	 * Returns the bundle lookup of the raw label key, not the stored text itself.
	 */
	public String getLabel() {
		return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, _label);
	}

	
	public Id getUserPreferenceId() { return _userPreferenceId; }
	@Override
	public void setUserPreferenceId(Id userPreferenceId) {
		this._userPreferenceId = userPreferenceId;
	}
	
	public Id getFieldId() { return _fieldId; }
	public void setFieldId(Id fieldId) { this._fieldId = fieldId; }
	
	public String getAttributeValue() { return _attributeValue; }
	public void setAttributeValue(String attributeValue) {
		this._attributeValue = attributeValue;
	}
	
	/**
	 * A non-empty label wins over the stored name. For example, a row loaded with label "x"
	 * returns the bundle string for "x" whatever _attributeName holds. Otherwise the stored name
	 * is used as the lookup key, so a row saved with a field's persistent label shows that label's
	 * localized form.
	 */
	public String getAttributeName() { 
		if(StringUtil.notEmpty(_label)) {
			return getLabel();
		} else {
			return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, _attributeName);
		}
	}
	public void setAttributeName(String attributeName) {
		this._attributeName = attributeName;
	}

}

package blackboard.cms.metadatapicker.service;

import blackboard.cms.metadatapicker.MetadataPickerUserPreference;

import java.util.List;

import org.w3c.dom.Element;

/*
 * Loads a MetaDataUserPreference and a MetaDataAttributeValues object from an Xml Element
 */
public interface MetadataPickerXmlLoader {

	public MetadataPickerUserPreference loadMetadataPickerUserPreference(Element preferenceElement);

	/**
	 * Entries come back typed as Object, so callers cast each one.
	 */
	public List<Object> loadMetadataPickerAttributeValues(Element attributesElement);
}

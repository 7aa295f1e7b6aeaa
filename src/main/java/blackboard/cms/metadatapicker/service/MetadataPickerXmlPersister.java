/*
 * Declares how a user preference, or a list of attribute values, is turned into a DOM Element
 * created from the caller's Document. The factory hands out one shared implementation.
 */
package blackboard.cms.metadatapicker.service;

import blackboard.cms.metadatapicker.MetadataPickerAttributeValues;
import blackboard.cms.metadatapicker.MetadataPickerUserPreference;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * Persist a MetaDataUserPreference and/or a MetaDataAttributeValues List to Xml
 */
public interface MetadataPickerXmlPersister {
	
	public Element persist(MetadataPickerUserPreference userPreference, Document doc);
	public Element persist(List<MetadataPickerAttributeValues> attributeValues, Document doc);

}

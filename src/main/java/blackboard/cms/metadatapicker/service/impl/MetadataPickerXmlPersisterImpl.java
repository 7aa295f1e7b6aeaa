package blackboard.cms.metadatapicker.service.impl;

import blackboard.cms.metadatapicker.MetadataPickerAttributeValues;
import blackboard.cms.metadatapicker.MetadataPickerUserPreference;
import blackboard.cms.metadatapicker.service.MetadataPickerXmlDef;
import blackboard.cms.metadatapicker.service.MetadataPickerXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MetadataPickerXmlPersisterImpl implements MetadataPickerXmlPersister, MetadataPickerXmlDef {

	/**
	 * @param val the user preference
	 * @param doc the document
	 * @return Element
	 *  
	 * builds XML element off of MetadataPickerUserPreference, 
	 * <METADATAUSERPREFERENCE>
	 *		<FORMAT>lom</FORMAT>
	 * 		<SYNCHRONIZED>false</SYNCHRONIZED>
	 * 	</METADATAUSERPREFERENCE>
	 */
	@Override
	public Element persist(MetadataPickerUserPreference val, Document doc) {
		// A null preference yields no element at all, so callers must check for null.
		if (val != null) {
			Element preferencesElement = XmlUtil.buildElement(doc, "METADATAUSERPREFERENCE", null);
			// The loader reads this back with FormatType.valueOf, so the text written here must be
			// the enum constant's name.
			XmlUtil.buildChildValueElement(doc, preferencesElement, "FORMAT", val.getMetadataFormat().toString());
			XmlUtil.buildChildValueElement(doc, preferencesElement, "SYNCHRONIZED",
					Boolean.toString(val.getInSynch()));
			return preferencesElement;
		}
		return null;
	}

	/**
	 * @param val the attribute values
	 * @param doc the document
	 * @return Element
	 *  
	 * builds XML element off of List<MetadataPickerAttributeValues>, 
	 * <ATTRIBUTES>
	 *      <ATTRIBUTE FIELDNAME="Title ">Sample title</ATTRIBUTE>
	 *      <ATTRIBUTE FIELDNAME="Keywords (separated by semicolons) ">keyword1;keyword2</ATTRIBUTE>
	 *      <ATTRIBUTE FIELDNAME="Description ">Sample description</ATTRIBUTE>
	 * </ATTRIBUTES>
	 */
	@Override
	public Element persist(List<MetadataPickerAttributeValues> val, Document doc) {
		
		// val must not be null. An empty list still yields an empty ATTRIBUTES element, which
		// loads back as an empty list.
		Element attributesElement  = XmlUtil.buildElement(doc, "ATTRIBUTES", null);
		
		for (MetadataPickerAttributeValues attr : val) {
			// Null entries are dropped, so the loaded list can be shorter than the one persisted.
			if(attr != null){
				Element attrEle = XmlUtil.buildChildElement(doc, attributesElement, "ATTRIBUTE", attr.getAttributeValue());
				// FIELDNAME is what the loader reads back as the attribute name.
				attrEle.setAttribute("FIELDNAME", attr.getAttributeName());
			}
		}
		return attributesElement;
	}
	
	
	
}

/*
 * Reads metadata picker data back from DOM elements. One method turns a METADATAUSERPREFERENCE
 * child into a preference that holds only its format. The other turns each element child of
 * ATTRIBUTES into a name and value pair. Both return null when the given element or the expected
 * child is missing.
 */
package blackboard.cms.metadatapicker.service.impl;

import blackboard.cms.metadatapicker.MetadataPickerAttributeValues;
import blackboard.cms.metadatapicker.MetadataPickerUserPreference;
import blackboard.cms.metadatapicker.service.MetadataPickerXmlDef;
import blackboard.cms.metadatapicker.service.MetadataPickerXmlLoader;
import blackboard.platform.contentsystem.data.IMetadataPickerUserPreference;
import blackboard.xml.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MetadataPickerXmlLoaderImpl  implements MetadataPickerXmlLoader, MetadataPickerXmlDef {
	
	@Override
	public MetadataPickerUserPreference loadMetadataPickerUserPreference(Element element) {
		if (null == element) {
			return null;
		}
		
		Element prefElement = XmlUtil.getFirstNamedElement(element, "METADATAUSERPREFERENCE");
		
		if (prefElement == null) {
			return null;
		}
		
		Element format =  XmlUtil.getFirstNamedElement(prefElement, "FORMAT");
		
		// valueOf needs the text to match a FormatType constant name exactly, case included; any
		// other text throws IllegalArgumentException.
		IMetadataPickerUserPreference.FormatType formatValue = IMetadataPickerUserPreference.FormatType.valueOf(XmlUtil.getValueElementValue(format));
		
		MetadataPickerUserPreference  preference = new MetadataPickerUserPreference();
		// The SYNCHRONIZED child is not read, so every loaded preference is marked not in sync.
		preference.setInSynch(false);
		preference.setMetadataFormat(formatValue);
		
		return preference;
		
	}

	@Override
	public List<Object> loadMetadataPickerAttributeValues(Element element) {
		if (null == element) {
			return null;
		}
		
		List<Object> list = new ArrayList<Object>();
		
		Element  rootElement = XmlUtil.getFirstNamedElement(element, "ATTRIBUTES");
		
		if (rootElement == null) {
			return null;
		}

		NodeList attrChildren = rootElement.getChildNodes();
		for(int i=0 ;i< attrChildren.getLength();i++){
	        // getChildNodes also returns text and comment nodes, such as whitespace between tags,
	        // so only Element children become entries.
	        if (!(attrChildren.item(i) instanceof Element)) {
	        	continue;
	        }
	        Element attributeElement = (Element)attrChildren.item(i);

	        // Per DOM getAttribute, a missing FIELDNAME gives an empty name rather than null.
	        String attributeFieldName = attributeElement.getAttribute("FIELDNAME");
	      
	        String attributeValue = XmlUtil.getElementValue(attributeElement);
	        MetadataPickerAttributeValues  val = new MetadataPickerAttributeValues();
	        val.setAttributeValue(attributeValue);
	        val.setAttributeName(attributeFieldName);
	        list.add(val);
		}
		return list;
	}
}

package blackboard.cms.metadata.impl;

import blackboard.cms.metadata.MetadataXmlPersister;
import blackboard.cms.metadata.BridelinMetadata;
import blackboard.data.BbAttribute;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.xml.XmlUtil;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class implements the <code>MetadataXmlPersister</code> interface and provides
 * methods to create and append XML document nodes representing metadata objects.
 *
 */
public class MetadataXmlPersisterImpl implements MetadataXmlPersister, MetadataXmlDef
{
    /**
     * Persists a metadata object by converting it to an XML representation and returning a
     * new <code>Element</code> object having the converted XML properties as children nodes.
     *
     * @param obj a <code>BridelinMetadata</code> object
     * @param doc the parent document
     * @return an XML element representation of the metadata object
     */
    @Override
    public Element persist(BridelinMetadata obj, Document doc)
    {
        // Create parent LOM node
        Element rootElement  = createLomNode(doc);

        // One relation holds the object's identifier and catalog entries.
        persistRelationNode(obj, rootElement, doc);

        // Append node to document
        doc.appendChild(rootElement);

        // A DOM document accepts only one document element, so calling persist twice on the same
        // document fails on appendChild.
        return(rootElement);
    }

    /**
     * Persists a metadata list by converting it to an XML representation and returning a
     * new <code>Element</code> object having the converted XML properties as children nodes.
     *
     * @param objList a List of <code>BridelinMetadata</code> object
     * @param doc the parent document
     * @return an XML element representation of the metadata object
     */
    @Override
    public Element persist(List<BridelinMetadata> objList, Document doc)
    {
        // Create parent LOM node
        Element rootElement  = createLomNode(doc);

        // An empty list still produces a lom element, with no relation children.
        for(BridelinMetadata mdObj : objList)
            persistRelationNode(mdObj, rootElement, doc);

        // Append node to document
        doc.appendChild(rootElement);

        return(rootElement);
    }

    /**
     * Create a LOM root node for BRIDELIN METADATA with the
     * XML/IMS xsd namespace declarations.
     *
     * @param doc the parent document
     * @return a <CODE>lom</CODE> element
     */
    protected Element createLomNode(Document doc)
    {
        // Create parent node
        Element rootElement = XmlUtil.buildElement(doc, LOM, null);

        // Add namespaces
        rootElement.setAttribute(NAMESPACE, NAMESPACE_LOCATION);
        // Declared as plain attributes so the output carries xmlns:xsi and xsi:schemaLocation
        // exactly as named.
        rootElement.setAttribute(NAMESPACE + ":" + XSI_NAMESPACE, XSI_SCHEMA_INSTANCE);
        rootElement.setAttribute(XSI_NAMESPACE + ":" + XSI_SCHEMA, XSI_SCHEMA_LOCATION);

        return(rootElement);
    }

    /**
     * Create and persist a <code>relation</code> element with its <code>resource</code> child holding the
     * identifier and the <CODE>CatalogEntry</CODE> nodes of the metadata object.
     *
     * @param obj a <code>Metadata</code> object
     * @param rootElement the parent element
     * @param doc the parent document
     */
    protected void persistRelationNode(BridelinMetadata obj, Element rootElement, Document doc)
    {
        // Create parent node
        Element childElement = null;

        childElement = doc.createElement(RELATION);

        Element resourceElement = doc.createElement(RESOURCE);
        childElement.appendChild(resourceElement);
        // The identifier joins the id and base name with "#", for example "abc" and "notes.txt"
        // give "abc#notes.txt"; the loader keeps the whole string.
        XmlUtil.buildChildElement(doc, resourceElement, IDENTIFIER,
                                  obj.getBridelinId() + "#" + obj.getBaseName());
        // Persist CatalogEntries
        persistCatalogEntryNodes(obj, resourceElement, doc);

        // Append node to document
        rootElement.appendChild(childElement);
    }

    /**
     * Create and persist each of the <CODE>Metadata Attributes</CODE> as a <CODE>CatalogEntry</CODE>
     * element.
     *
     * @param obj a <code>Metadata</code> object
     * @param rootElement the parent element
     * @param doc the parent document
     */
    protected void persistCatalogEntryNodes(BridelinMetadata obj, Element rootElement, Document doc)
    {
        List<BbAttribute> attList = obj.getBbAttributes().getBbAttributeList();
        HashMap<String, AttributeDefinition> propMap = MetadataManagerImpl.getDefinitions();

        for(BbAttribute attObj : attList)
        {
        	// May be null for attributes with no definition, such as reserved names; the entry is
        	// still written.
        	AttributeDefinition attDef = propMap.get(attObj.getName());

            // Create parent node
            Element childElement = doc.createElement(CATALOGENTRY);
            // Persist attribute
            persistCatalogEntryNode(attObj, attDef, childElement, doc);
            // Append node to document
            rootElement.appendChild(childElement);

        }

    }

    /**
     * Create and persist a <CODE>Metadata Attribute</CODE> as a <CODE>CatalogEntry</CODE>
     * element.
     *
     * @param obj a <code>BBAttribute</code> object
     * @param attDef the attribute definition, may be null
     * @param rootElement the parent element
     * @param doc the parent document
     */
    protected void persistCatalogEntryNode(BbAttribute obj, AttributeDefinition attDef, Element rootElement, Document doc)
    {
        // Create and append catalog/langstring element
        XmlUtil.buildChildElement(doc, rootElement, CATALOG, obj.getName());

        Element childElement = doc.createElement(ENTRY);
        String strValue = MetadataManagerImpl.convertAttributeToString(attDef, obj.getValue());
        XmlUtil.buildChildElement(doc, childElement, LANGSTRING, strValue);
        Element extElement = doc.createElement(EXTENSION);

        String valueType = "";

        // False for a null definition, leaving the type empty.
        if(attDef instanceof PropertyAttributeDefinition)
        	valueType = ((PropertyAttributeDefinition)attDef).getValueType().toString();

        // The type is always written, even empty; on reload an empty type fails for any name that
        // is not already defined or reserved.
        XmlUtil.buildChildElement(doc, extElement, X_TYPE, valueType);

        // The label element is written only when a definition exists.
        if(attDef != null)
            XmlUtil.buildChildElement(doc, extElement, X_LABEL, attDef.getLabel());

        // Append nodes to document
        rootElement.appendChild(childElement);
        // The extension goes beside entry inside the same catalogentry, where the loader reads the
        // type.
        rootElement.appendChild(extElement);
    }
}

package blackboard.cms.metadata.impl;

import blackboard.cms.metadata.MetadataAttributeUtil;
import blackboard.cms.metadata.MetadataXmlLoader;
import blackboard.cms.metadata.BridelinMetadata;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class implements the <code>MetadataXmlLoader</code> interface and provides methods to read metadata
 * information from a given XML document tree.
 *
 */
public class MetadataXmlLoaderImpl implements MetadataXmlLoader, MetadataXmlDef
{
    /**
     * Convert and return a <code>BridelinMetadata</code> list object from the XML representation contained in
     * the supplied element. The root element <code>lom</code> contains the <code>catalogentry</code>
     * elements which represents the metadata attributes of a metadata object.
     *
     * @param rootElement the root XML element
     * @return <code>BridelinMetadata</code> list object representation of the XML element
     * @throws IllegalArgumentException if the root XML element does not have the name &quot;lom&quot;
     * @throws PersistenceException if persistence error occurs
     */
    @Override
    public List<BridelinMetadata> load(Element rootElement) throws IllegalArgumentException, PersistenceException
    {
        List<BridelinMetadata> mdList = new ArrayList<BridelinMetadata>();

        /* Ensure the root element is &quot;lom&quot; */
        if (!rootElement.getNodeName().equals(LOM))
        throw (new IllegalArgumentException());

        /* Extract general catalog entry information */
        Element generalElement = XmlUtil.getFirstNamedElement(rootElement, GENERAL);

        // Entries under general are read with no target object, so nothing from general is added
        // to the returned list.
        if(generalElement != null)
        {
        	createCatalogEntrySet(generalElement, null);
        }

        // getElementsByTagName matches relation elements at any depth, not only direct children;
        // each one yields one metadata object, in document order.
        NodeList elements = rootElement.getElementsByTagName(RELATION);

        for (int cnt = 0; cnt < elements.getLength(); cnt ++)
        {
          Element elemObj = (Element) elements.item(cnt);
          /* Extract resource element */
          elemObj = XmlUtil.getFirstNamedElement(elemObj, RESOURCE);
          /* Extract and create bridelin file */
          String identifier = XmlUtil.getElementValue(elemObj, IDENTIFIER);
          BridelinMetadata md = new BridelinMetadata();
          // Attributes are filled before the identifier is set; the identifier is stored exactly
          // as written, including any "#" separator.
          createCatalogEntrySet(elemObj, md);
          md.setIdentifier(identifier);
          mdList.add(md);
        }
        return(mdList);
    }

    /**
     * Creates metadata attributes.
     */
    private void createCatalogEntrySet(Element rootElement, BridelinMetadata mdObj) throws PersistenceException
    {
    	// New definitions are put into this map, so later entries with the same name reuse them.
    	HashMap<String, AttributeDefinition> propMap = MetadataManagerImpl.getDefinitions();
        NodeList elements = rootElement.getElementsByTagName(CATALOGENTRY);

        for (int cnt = 0; cnt < elements.getLength(); cnt ++)
        {
          Element elemObj = (Element) elements.item(cnt);
          String name = XmlUtil.getElementValue(elemObj, CATALOG);
          String value = XmlUtil.getElementValue(elemObj, LANGSTRING);
          String type = XmlUtil.getElementValue(elemObj, X_TYPE);

          // Names without a definition are either reserved, stored as plain strings, or get a new
          // custom definition built from the type element.
          if(!propMap.containsKey(name))
          {
        	  // build out reserved words
        	  if(MetadataManagerImpl.isReserved(name))
        	  {
                 mdObj.getBbAttributes().setString(name, value);
        		 continue;
        	  }
              String label = name;
              boolean isExternal = false;
              boolean isAvailable = true;

              DataType entityDataType = EntityTypeRegistryFactory.getInstance().getDataType("xythosmetadata");
              // valueOf throws on an empty or unknown type, which the persister writes when an
              // attribute has no property definition; this throw is outside the try below.
              PropertyAttributeDefinition.ValueType valueType = PropertyAttributeDefinition.ValueType.valueOf(type);

              try
              {
            	  // The label is the name itself, and the definition is marked not external and
            	  // available.
            	  propMap.put(name, MetadataAttributeUtil.createCustomDefinition(name, label, entityDataType, valueType, "", isExternal, false, isAvailable));
              }
              catch(Exception exc)
              {
            	  throw new PersistenceException("createCatalogEntrySet", exc);
              }
          }
          AttributeDefinition def = propMap.get(name);
          // The text value is converted according to the definition's type.
          MetadataManagerImpl.marshallStringToAttribute(def, value, mdObj);
        }
    }

    /**
     * Convert and return a <code>BridelinMetadata</code> list object from the XML representation contained in
     * the supplied input stream. The root element contains the <code>catalogEntry</code>
     * elements which represents the metadata attributes of a metadata object.
     *
     * @param is the input stream containing an XML document having a lom element as the root element
     * @return a <code>BridelinMetadata</code> list representing the metadata contained in the input stream provided
     * @throws IllegalArgumentException if the root element XML element does not have the name &quot;lom&quot;
     * @throws PersistenceException if XML parsing error occurs
     */
    @Override
    public List<BridelinMetadata> load(InputStream is) throws IllegalArgumentException, PersistenceException
    {
        try
        {
            /* Build XML Document */
            Document docObj = XmlUtil.createDocFromInputStream(is);

            /* Call load method which returns a list of Metadata */
            return(load(docObj.getDocumentElement()));
        }
        catch(Exception e)
        {
            // Every failure, including the IllegalArgumentException for a root other than lom,
            // surfaces here as a PersistenceException with a localized message.
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
            throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
        }
    }
}

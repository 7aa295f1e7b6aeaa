package blackboard.cms.metadata;

import blackboard.platform.api.PublicAPI;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface for persisiting metadata to xml.
 * 
 *  
 */
@PublicAPI
public interface MetadataXmlPersister
{
  /**
   * Persists  the BridelinMetadata to an XML structure
   * 
   * @param data
   *          The metadata to persist
   * @param document
   *          Document from which this XML is being built.
   * @return An XML representation of the data.
   */
  public Element persist(final BridelinMetadata data, final Document document);

  /**
   * Persists the List of BridelinMetadata into an XML.
   * 
   * @param data list of metadata objects
   * @param document the document to use for the new xml
   * @return An element representing all the metadta
   */
  public Element persist(final List<BridelinMetadata> data, final Document document);

  
}

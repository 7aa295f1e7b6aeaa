package blackboard.cms.metadata;

import blackboard.persist.PersistenceException;
import blackboard.platform.api.PublicAPI;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Interface for loading metadata from xml.
 * 
 *  
 */
@PublicAPI
public interface MetadataXmlLoader
{
  /**
   * Loads BridelinMetadata collection from an XML Element. 
   * 
   * @param metadataElement The metadata XML Element
   * @throws PersistenceException 
   * @throws IllegalArgumentException 
   */
  public List<BridelinMetadata> load(Element metadataElement) throws IllegalArgumentException, PersistenceException;
  
  /**
   * Loads BridelinMetadata collection from an InputStream. 
   * 
   * @param inputStream the stream to read the metadata XML from
   * @throws PersistenceException 
   * @throws IllegalArgumentException 
   */
  public List<BridelinMetadata> load(InputStream inputStream) throws IllegalArgumentException, PersistenceException;

}

package blackboard.cms.metadata;

import blackboard.cms.metadata.impl.MetadataManagerImpl;
import blackboard.cms.metadata.impl.MetadataXmlLoaderImpl;
import blackboard.cms.metadata.impl.MetadataXmlPersisterImpl;
import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.api.PublicAPI;

/**
 * Factory class that returns a MetadataManager instance.
 * 
 *  
 */
@PublicAPI
public class MetadataManagerFactory
{
  /**
   * Returns the shared MetadataManager instance.
   * 
   * @return The MetadataManager object
   */
  public static MetadataManager getInstance()
  {
    return _mgrImpl;
  }

  /**
   * @return instanceof MetadataXmlLoader
   */
  public static MetadataXmlLoader getXmlLoader() {
		return _loader;
  }

  /**
   * @return instanceof MetadataXmlPersister
   */
  public static MetadataXmlPersister getXmlPersister() {
		return _persister;
  }


	private static MetadataManager _mgrImpl = (MetadataManager) TransactionInterfaceFactory
	    .getInstance(MetadataManager.class, new MetadataManagerImpl());
	/**
	 * The loader and the persister are single instances, shared by every caller of these getters.
	 */
	private static MetadataXmlLoader _loader = new MetadataXmlLoaderImpl();
	private static MetadataXmlPersister _persister = new MetadataXmlPersisterImpl();
}

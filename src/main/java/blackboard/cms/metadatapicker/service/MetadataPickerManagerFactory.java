/*
 * Gives static access to the metadata picker services. Each getInstance call wraps a new manager
 * implementation with TransactionInterfaceFactory. The XML loader and persister are single shared
 * instances created when the class initializes.
 */
package blackboard.cms.metadatapicker.service;

import blackboard.cms.metadatapicker.service.impl.MetadataPickerManagerImpl;
import blackboard.cms.metadatapicker.service.impl.MetadataPickerXmlLoaderImpl;
import blackboard.cms.metadatapicker.service.impl.MetadataPickerXmlPersisterImpl;
import blackboard.db.TransactionInterfaceFactory;

public class MetadataPickerManagerFactory {
	
	public static MetadataPickerManager getInstance() {
		return (MetadataPickerManager) TransactionInterfaceFactory.getInstance(MetadataPickerManager.class,
				new MetadataPickerManagerImpl());
	}
	public static MetadataPickerXmlLoader getXmlLoader() {
		return _xmlLoader;
	}

	public static MetadataPickerXmlPersister getXmlPersister() {
		return _xmlPersister;
	}
	private static MetadataPickerXmlLoader _xmlLoader = new MetadataPickerXmlLoaderImpl();
	private static MetadataPickerXmlPersister _xmlPersister = new MetadataPickerXmlPersisterImpl();
}

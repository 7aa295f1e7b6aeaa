/*
 * Defines the service for saving and loading metadata picker preferences and attribute values,
 * looked up by item id and content area. Callers get it from MetadataPickerManagerFactory, which
 * wraps the implementation with TransactionInterfaceFactory.
 */
package blackboard.cms.metadatapicker.service;

import blackboard.cms.metadatapicker.MetadataPickerAttributeValues;
import blackboard.cms.metadatapicker.MetadataPickerUserPreference;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.IMetadataPickerAttributeValues;
import blackboard.platform.contentsystem.data.IMetadataPickerUserPreference;
import blackboard.platform.contentsystem.manager.MetadataManager;

import java.util.List;
import java.util.Map;

/*
 * Manager for persisting and loading User Preferences and AttributeValues object
 */

public interface MetadataPickerManager {
	
	/**
	 * Splits a '#'-separated list of 'fieldId:value' pairs into a map of field id to value.
	 */
	public Map<String, String> parseAndStrip(String metadataValues);
	
	@Transaction
	void saveMetadataAndUserPreferences(Map<String, String> fieldIdAndValueMap, Id id, boolean synchronised, String displayFormat, MetadataManager.ContentArea cArea) throws PersistenceException;

	void saveMetadataAndUserPreferences(IMetadataPickerUserPreference preference, List<IMetadataPickerAttributeValues> attrValues, Id id) throws PersistenceException;

	/**
	 * Returns the first matching preference, or null when none matches.
	 */
	public MetadataPickerUserPreference getUserPreference(Id id, MetadataManager.ContentArea cArea);
	public List<MetadataPickerAttributeValues> getAttrAndValues(Id id, MetadataManager.ContentArea cArea);
	public List<MetadataPickerAttributeValues> getStaticAttrAndValues(Id id, MetadataManager.ContentArea cArea);
}

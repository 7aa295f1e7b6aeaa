/*
 * Writes and reads metadata picker data across three linked tables. A save first persists an
 * association row that points at the item. Next comes a user preference holding that association's
 * id, then one attribute value row per entry holding the preference's id. This order is required
 * because each row needs the id generated by the row before it. Reads go straight to the
 * preference and attribute DAOs, which filter by item id and content area.
 */
package blackboard.cms.metadatapicker.service.impl;

import blackboard.cms.metadatapicker.MetadataContentAreaAssociation;
import blackboard.cms.metadatapicker.MetadataPickerAttributeValues;
import blackboard.cms.metadatapicker.MetadataPickerUserPreference;
import blackboard.cms.metadatapicker.service.MetadataPickerManager;
import blackboard.cms.portfolio.Portfolio;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.IMetadataPickerAttributeValues;
import blackboard.platform.contentsystem.data.IMetadataPickerUserPreference;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.service.FieldDbLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataPickerManagerImpl implements MetadataPickerManager {

	@Override
	public Map<String, String> parseAndStrip(String metadataValues) {
		// Example: "12:red#34:a:b#56" gives {12=red, 34=a:b, 56=""}. The split limit of 2 keeps
		// colons inside a value. A pair with no colon throws on idValue[1], and the catch stores
		// an empty value instead. A repeated id keeps its last value, and an empty input gives one
		// entry with an empty key.
		String [] fieldNames = metadataValues.split("#");
		Map<String, String> IdAndValueMap = new HashMap<String, String>();
		for(String s : fieldNames) {
			String [] idValue = s.split(":", 2);
			
			try {
				IdAndValueMap.put(idValue[0], idValue[1]);
			}
			catch (ArrayIndexOutOfBoundsException aiobe) {
				IdAndValueMap.put(idValue[0],"");
			}
		}
		
		return IdAndValueMap;
	}

	/**
	 * Message and message attachment ids map to DISCUSSIONBOARD, Portfolio ids to PORTFOLIOS, and
	 * every other type to COURSECONTENT, so the result is never null.
	 */
	private MetadataManager.ContentArea getContentAreaByDataType(Id entityId) {
		
		MetadataManager.ContentArea cArea = null;
		
		if(entityId.getDataType() == (Message.DATA_TYPE) 
				|| entityId.getDataType() == (MessageAttachment.DATA_TYPE)) {
			cArea = MetadataManager.ContentArea.DISCUSSIONBOARD;
		}
		else if (entityId.getDataType() == (Portfolio.DATA_TYPE)) {
			cArea = MetadataManager.ContentArea.PORTFOLIOS;
		}
		else {
			cArea = MetadataManager.ContentArea.COURSECONTENT;
		}
		
		return cArea;
		
	}

	@Override
	public void saveMetadataAndUserPreferences(IMetadataPickerUserPreference preference,
			List<IMetadataPickerAttributeValues> values, Id entityId) {
		
		// Writes nothing if the preference, values or id is null, or if the id is not set.
		if (preference == null || values == null || entityId == null || !entityId.isSet())
			return;
		
		MetadataManager.ContentArea area = getContentAreaByDataType(entityId);
			
		MetadataContentAreaAssociation mdataAss = 
			new MetadataContentAreaAssociation();
		
		// getContentAreaByDataType returns only these three areas, so the default case is not
		// reached.
		switch (area) {
			case COURSECONTENT:
				mdataAss.setFileId(entityId);
				break;
			case DISCUSSIONBOARD:
				mdataAss.setMsgAttachmentId(entityId);
				break;
			case PORTFOLIOS:
				mdataAss.setPFolioItemId(entityId);
				break;
			default:
				break;
		}
		
		new MetadataContentAreaAssociationDAO().persist(mdataAss);
		
		// The preference needs the association's generated id, so the association has to be
		// persisted first.
		preference.setAssociationId(mdataAss.getId());
		// This cast, and the one for each value, assumes the concrete persistent classes; any
		// other implementation throws ClassCastException.
		new MetadataPickerUserPreferenceDAO().persist((MetadataPickerUserPreference) preference);
		
		MetadataPickerAttributeValuesDAO mdataAttrValDAO = new MetadataPickerAttributeValuesDAO();
		
		for(IMetadataPickerAttributeValues entity : values) {
			// preference.getId() is set only by the persist above, which is why values are linked
			// after it.
			entity.setUserPreferenceId(preference.getId());
			mdataAttrValDAO.persist((MetadataPickerAttributeValues) entity);
		}
	}

	@Override
	public void saveMetadataAndUserPreferences(Map<String, String> fieldIdAndValueMap, Id id, boolean inSynch, 
			String metadataFormat, MetadataManager.ContentArea cArea) throws PersistenceException {
	 	
		MetadataContentAreaAssociation mdataAss = 
			new MetadataContentAreaAssociation();
		
		// Unlike the other overload, the caller supplies the area. A null or unlisted area leaves
		// all three keys unset, but the row is still persisted.
		if(cArea == (MetadataManager.ContentArea.COURSECONTENT)) {
			mdataAss.setFileId(id);
		}  else if(cArea == (MetadataManager.ContentArea.DISCUSSIONBOARD) ) {
			mdataAss.setMsgAttachmentId(id);
		} else if(cArea == (MetadataManager.ContentArea.PORTFOLIOS) ) {
			mdataAss.setPFolioItemId(id);
		}
		
		new MetadataContentAreaAssociationDAO().persist(mdataAss);
		
		MetadataPickerUserPreference userPref = new MetadataPickerUserPreference();
		userPref.setAssociationId(mdataAss.getId());
		userPref.setInSynch(inSynch);
		
		// Any format other than exactly "tabular", including "Tabular", becomes CONDENSED. A null
		// format throws NullPointerException.
		if(metadataFormat.equals("tabular")) {
			userPref.setMetadataFormat(IMetadataPickerUserPreference.FormatType.TABULAR);
		} else {
			userPref.setMetadataFormat(IMetadataPickerUserPreference.FormatType.CONDENSED);
		}
		
		new MetadataPickerUserPreferenceDAO().persist(userPref);

		MetadataPickerAttributeValuesDAO mdataAttrValDAO = new MetadataPickerAttributeValuesDAO();
				
		
		for (Map.Entry<String, String> entry : fieldIdAndValueMap.entrySet()) {
			MetadataPickerAttributeValues mdataAttrVal = new MetadataPickerAttributeValues();

			String fieldIdStr = entry.getKey();
			Id fieldId = Id.generateId(Field.DATA_TYPE, fieldIdStr);
			
			// When not in sync, the field's persistent label is copied and no field id is stored,
			// so later label changes don't reach this row. When in sync, only the field id is
			// stored.
			if (userPref.getInSynch() == false) {
				FieldDbLoader loader = (FieldDbLoader)FieldDbLoader.Default.getInstance();
				Field field = loader.loadById(fieldId);			
				mdataAttrVal.setAttributeName(field.getPersistentLabel());
				
			} else {
				mdataAttrVal.setFieldId(fieldId);
			}
			
			String value = entry.getValue();
			mdataAttrVal.setAttributeValue(value);
			mdataAttrVal.setUserPreferenceId(userPref.getId());
			mdataAttrValDAO.persist(mdataAttrVal);
		}
	}

	@Override
	public MetadataPickerUserPreference getUserPreference(Id id, MetadataManager.ContentArea cArea) {

		List<MetadataPickerUserPreference> lst =  new MetadataPickerUserPreferenceDAO().loadUserPref(id, cArea);

		// Only the first row is used when several match.
		if (lst.size() > 0)
			return lst.get(0);

		return null;				
	}

	@Override
	public List<MetadataPickerAttributeValues> getAttrAndValues(Id id, MetadataManager.ContentArea cArea) {

		return new MetadataPickerAttributeValuesDAO().loadAttrAndValues(id, cArea);
	}

	@Override
	public List<MetadataPickerAttributeValues> getStaticAttrAndValues(Id id, MetadataManager.ContentArea cArea) {

		return new MetadataPickerAttributeValuesDAO().loadStaticAttrAndValues(id, cArea);
	}
	
}

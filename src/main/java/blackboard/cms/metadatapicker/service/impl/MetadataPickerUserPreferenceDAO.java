/*
 * Stores user preference rows and loads them by item id through the external select load.userPref,
 * mapped by the entity's annotations. The content area decides which boolean query variable is
 * set, the same way as in the attribute-values DAO. A null or unlisted area sets none.
 */
package blackboard.cms.metadatapicker.service.impl;

import blackboard.cms.metadatapicker.MetadataPickerUserPreference;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.contentsystem.manager.MetadataManager;

import java.util.List;

public class MetadataPickerUserPreferenceDAO extends SimpleDAO<MetadataPickerUserPreference> {

	
	public MetadataPickerUserPreferenceDAO() {
		super(MetadataPickerUserPreference.class, "MetadataPickerUserPreference");
	}
	
	public List<MetadataPickerUserPreference> loadUserPref(Id filesId, MetadataManager.ContentArea contentArea) {
		ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
			"metadataPicker/metadataPicker/load.userPref");
		query.addMap(AnnotationMappingFactory.getMap(MetadataPickerUserPreference.class));
		query.setValue("id", filesId);
		
		if(contentArea == (MetadataManager.ContentArea.COURSECONTENT) ) {
			query.setVariable("contentArea", true);
		} else if(contentArea == (MetadataManager.ContentArea.DISCUSSIONBOARD) ) {
			query.setVariable("discussionBoardArea", true);
		}  else if(contentArea == (MetadataManager.ContentArea.PORTFOLIOS) ) {
			query.setVariable("portfolioArea", true);
		}

		// Returns every matching preference; the manager keeps only the first.
		return getDAOSupport().loadList(query);
	}
}

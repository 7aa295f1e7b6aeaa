/*
 * Loads and stores attribute value rows. Both load methods fetch a named external select and then
 * share one path. That path maps the entity's columns, binds the item id and turns on one
 * content-area flag. It then unmarshalls each row through a handler that also copies the unmapped
 * label column into the entity.
 */
package blackboard.cms.metadatapicker.service.impl;

import blackboard.cms.metadatapicker.MetadataPickerAttributeValues;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.contentsystem.manager.MetadataManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class MetadataPickerAttributeValuesDAO extends SimpleDAO<MetadataPickerAttributeValues> {
	
	public MetadataPickerAttributeValuesDAO() {
		super(MetadataPickerAttributeValues.class, "MetadataPickerAttributeValues");
	}

	public List<MetadataPickerAttributeValues> loadAttrAndValues(Id filesId, MetadataManager.ContentArea contentArea) {
		
		ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
				"metadataPicker/metadataPicker/load.attrValues");
		return load(filesId, contentArea, query);
	}

	/**
	 * Same path as loadAttrAndValues, but runs the load.staticAttrValues query.
	 */
	public List<MetadataPickerAttributeValues> loadStaticAttrAndValues(Id filesId,
			MetadataManager.ContentArea contentArea) {
		
		ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
				"metadataPicker/metadataPicker/load.staticAttrValues");
		return load(filesId, contentArea, query);
	}

	private List<MetadataPickerAttributeValues> load(Id filesId, MetadataManager.ContentArea contentArea,
			ExternalSelectQuery query) {
		// The annotation map lets the query's unmarshaller build MetadataPickerAttributeValues
		// objects from the selected columns.
		query.addMap(AnnotationMappingFactory.getMap(MetadataPickerAttributeValues.class));
		query.setValue("id", filesId);
		// Enum constants compare by identity. At most one area flag is set, and a null or unlisted
		// area sets none.
		if(contentArea == (MetadataManager.ContentArea.COURSECONTENT) ) {
			query.setVariable("contentArea", true);
		} else if(contentArea == (MetadataManager.ContentArea.DISCUSSIONBOARD) ) {
			query.setVariable("discussionBoardArea", true);
		}  else if(contentArea == (MetadataManager.ContentArea.PORTFOLIOS) ) {
			query.setVariable("portfolioArea", true);
		}
		query.setRowHandler(new ListQueryRowHandler());
		return getDAOSupport().loadList(query);
	}

	/**
	 * Needed because label is not a mapped column, so unmarshalling alone would leave it unset.
	 */
	private static class ListQueryRowHandler implements RowHandler {
		
		protected void populateMemebers(MetadataPickerAttributeValues attrVal,
				ResultSet rst) throws SQLException {
			
			// With "" as the default, getAttributeName falls back to the stored name.
			String label = DbUtil.getString(rst, "label", "");
			attrVal.setLabel(label);
			
		}
		
		public Object processRow(SelectQuery query, ResultSet rst)
			throws SQLException, PersistenceException {

			// Relies on the query being the ExternalSelectQuery set up in load, whose unmarshaller
			// builds the entity from the current row.
			DbUnmarshaller um = ((ExternalSelectQuery) query).getUnmarshaller();
			MetadataPickerAttributeValues attrVal = ((MetadataPickerAttributeValues) um.unmarshall());
			populateMemebers(attrVal, rst);
			return attrVal;
		}
	}

}

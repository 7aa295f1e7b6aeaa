/*
 * Plain SimpleDAO for association rows. The manager calls only persist, then reads the generated
 * id that the user preference references.
 */
package blackboard.cms.metadatapicker.service.impl;

import blackboard.cms.metadatapicker.MetadataContentAreaAssociation;
import blackboard.persist.dao.impl.SimpleDAO;

public class MetadataContentAreaAssociationDAO extends SimpleDAO<MetadataContentAreaAssociation> {
	public MetadataContentAreaAssociationDAO() {
		super(MetadataContentAreaAssociation.class, "MetadataContentAreaAssociation");
	}
}

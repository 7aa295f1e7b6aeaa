/*
 * Maps one display preference row of mdata_pkr_usr_pref for a single metadata association, holding
 * the format for showing attributes and a sync flag. It is saved after its association row, whose
 * id it must carry. Its own id then becomes the owner key of each attribute value row saved with
 * it.
 */
package blackboard.cms.metadatapicker;

import blackboard.cms.metadatapicker.service.impl.MetadataPickerUserPreferenceDEF;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.contentsystem.data.IMetadataPickerUserPreference;

@Table("mdata_pkr_usr_pref")
public class MetadataPickerUserPreference extends AbstractIdentifiable implements IMetadataPickerUserPreference {
	
	@SuppressWarnings("unchecked")
	public static final DataType DATA_TYPE = new DataType(MetadataPickerUserPreference.class);
	
	@Column(value = "mdata_cnt_area_ass_pk1", def = MetadataPickerUserPreferenceDEF.ASSOCIATION_ID)
	@RefersTo(MetadataContentAreaAssociation.class)
	private Id _associationId;

	@Column(value = "mdata_format", def = MetadataPickerUserPreferenceDEF.METADATA_FORMAT)
	private FormatType _metadataFormat;
	
	/**
	 * Defaults to false. When false, the manager copies each field's label into the attribute rows
	 * instead of storing the field id.
	 */
	@Column(value = "in_synch", def = MetadataPickerUserPreferenceDEF.IN_SYNCH)
	private boolean _inSynch = false;

	
	public boolean getInSynch() { return _inSynch; }
	public void setInSynch(boolean synch) { this._inSynch = synch; }

	public FormatType getMetadataFormat() { return _metadataFormat; }
	public void setMetadataFormat(FormatType format) { this._metadataFormat = format; }

	public Id getAssociationId() { return _associationId; }
	@Override
	public void setAssociationId(Id id) { this._associationId = id; }
}

/*
 * Maps one row of mdata_cnt_area_ass, which ties a saved metadata record to the item it describes
 * through one of three foreign keys: a content file, a portfolio item or a message attachment. The
 * manager sets only the key that matches the content area and persists the row. It then gives the
 * row's generated id to a user preference.
 */
package blackboard.cms.metadatapicker;

import blackboard.cms.portfolio.PortfolioItem;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.content.ContentFile;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("mdata_cnt_area_ass")
public class MetadataContentAreaAssociation extends AbstractIdentifiable {
	
	@SuppressWarnings("unchecked")
	public static final DataType DATA_TYPE = new DataType(MetadataContentAreaAssociation.class);

	
	/**
	 * Each of these three keys stays null unless the manager's content-area switch sets it, so a
	 * saved row normally fills in just one.
	 */
	@Column(value = "files_pk1", def = "fileId")
	@RefersTo(ContentFile.class)
	private Id _fileId;
	
	@Column(value = "pflio_item_pk1", def = "pFolioItemId")
	@RefersTo(PortfolioItem.class)

	private Id _pFolioItemId;
	
	@Column(value = "msg_attachment_pk1", def = "msgAttachmentId")
	@RefersTo(MessageAttachment.class)
	private Id _msgAttachmentId;

	public Id getFileId() { return _fileId; }
	public void setFileId(Id id) { this._fileId = id; }
	
	public Id getPFolioItemId() { return _pFolioItemId; }
	public void setPFolioItemId(Id pFolioItemId) { _pFolioItemId = pFolioItemId; }

	public Id getMsgAttachmentId() { return _msgAttachmentId; }
	public void setMsgAttachmentId(Id attachmentId) { this._msgAttachmentId = attachmentId; }

}

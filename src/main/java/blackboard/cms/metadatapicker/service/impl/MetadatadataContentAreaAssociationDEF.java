/*
 * Declares the string constants fileId, pFolioItemId and msgAttachmentId as public static values.
 */
package blackboard.cms.metadatapicker.service.impl;

public class MetadatadataContentAreaAssociationDEF {
	
	public static final String FILE_ID = "fileId";
	public static final String PORTFOLIO_ITEM_ID = "pFolioItemId";
	public static final String MESSAGE_ATTACHMENT_ID = "msgAttachmentId";

}

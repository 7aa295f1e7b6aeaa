package blackboard.cms.commandline.miniwebsite;

import blackboard.cms.platform.contentsystem.data.CSResourceLink;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.data.ICSResourceLink;

/**
 * The Class CSResourceLinkWithCsData.  Extends CSResourceLink and on top of the db data
 * also adds Bridelin or Http path of the Content System entry that the CSResourceLink contains
 * to keep track when creating the report.
 */
@SuppressWarnings("serial")
public class CSResourceLinkWithCsData extends CSResourceLink
{
	
	/** The _resource path for the content collection entry that this CSResourceLink contains. */
	private String _resourcePath;

	/**
	 * Instantiates a new CSResourceLinkWithCsData.
	 *
	 * @param courseId the course id
	 * @param parentId the parent id
	 * @param resourceId the resource id
	 * @param storageType the storage type
	 * @param resourcePath the resource path of the entry that the CSResourceLink contains
	 */
	public CSResourceLinkWithCsData(Id courseId, Id parentId, String resourceId, ICSResourceLink.StorageType storageType, String resourcePath)
	{
		// The path is kept only on this object, for the report; the superclass constructor
		// receives just the four link fields.
		super(courseId, parentId, resourceId, storageType);
		_resourcePath = resourcePath;
	}

	/**
	 * Gets the resource path.
	 *
	 * @return the resourcePath
	 */
	public String getResourcePath()
	{
		// In the repair tool this holds the name of the linked entry, which is the parent folder's
		// path when links are made per folder.
		return _resourcePath;
	}

	/**
	 * Sets the resource path.
	 *
	 * @param resourcePath the resourcePath to set
	 */
	public void setResourcePath(String resourcePath)
	{
		this._resourcePath = resourcePath;
	}
}

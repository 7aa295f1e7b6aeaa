/*
 * Persisted link between a course, a parent object and a content-system resource, mapped to the
 * cms_resource_link table through column annotations. The parent id is stored as a key plus a
 * data-type column, so getNameOfParentType can resolve the parent's registered type name from the
 * id alone. The shorter constructor defaults storage to PUBLIC, and a null version reads as 0.
 */
package blackboard.cms.platform.contentsystem.data;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.DatabaseUse;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.contentsystem.data.ICSResourceLink;

@Table(value = "cms_resource_link")
public class CSResourceLink extends AbstractIdentifiable implements ICSResourceLink
{
  /**
   * The DataType object for mapping persistence of the class by a loader.
  */
  public static final DataType DATA_TYPE = new DataType(CSResourceLink.class);

  @Column(value = "crsmain_pk1")
  @RefersTo(Course.class)
  private Id _courseId;

  /**
   * Mapped to two columns, holding the parent's key and its data type.
   */
  @Column(value = { "parent_pk1", "parent_data_type" })
  private Id _parentId;

  @Column(value = "resource_id")
  private String _resourceId;

  @Column(value = "storage_type")
  private StorageType _storageType;

  /**
   * Nullable; links created without a version leave it null, which getResourceVersion reports as
   * 0.
   */
  @Column(value = "version")
  private Integer _version;

  /**
   * The guid of the associated resource; not stored in the link table
   */
  @Column(value = "guid")
  @DatabaseUse(false)
  private String _resourceGuid;

  public CSResourceLink()
  {
  }

  /**
   * Uses PUBLIC storage and leaves the version null.
   */
  public CSResourceLink(Id courseId, Id parentId, String resourceId)
  {
    this(courseId, parentId, resourceId, StorageType.PUBLIC);
  }

  public CSResourceLink(Id courseId, Id parentId, String resourceId, StorageType storageType)
  {
    _courseId = courseId;
    _parentId = parentId;
    _resourceId = resourceId;
    _storageType = storageType;
  }

  /**
   * The int version is boxed into _version, so links built here never report a null version.
   */
  public CSResourceLink(Id courseId, Id parentId, String resourceId, StorageType storageType, int version)
  {
    _courseId = courseId;
    _parentId = parentId;
    _resourceId = resourceId;
    _storageType = storageType;
    _version = version;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public void setCourseId(Id val)
  {
    _courseId = val;
  }

  public Id getParentId()
  {
    return _parentId;
  }

  public void setParentId(Id val)
  {
    _parentId = val;
  }

  public String getResourceId()
  {
    return _resourceId;
  }

  public void setResourceId(String val)
  {
    _resourceId = val;
  }

  public String getResourceGuid()
  {
    return _resourceGuid;
  }

  public void setResourceGuid(String val)
  {
    _resourceGuid = val;
  }

  public StorageType getStorageType()
  {
    return _storageType;
  }

  public void setStorageType(StorageType val)
  {
    _storageType = val;
  }

  /**
   * Unboxes the stored version and maps null to 0; for example, a link from the three-argument
   * constructor returns 0.
   */
  public int getResourceVersion()
  {
    return null != _version ? _version : 0;
  }

  public void setResourceVersion(Integer val)
  {
    _version = val;
  }

  /**
   * Returns an empty string when the parent id is not a valid primary-key id, otherwise the
   * registry key for its data type.
   */
  public String getNameOfParentType()
  {
    String name = "";

    if(Id.isValidPkId(_parentId))
    {
      // Use EntityTypeRegistry to resolve the registered key of the parent's data type
      name = EntityTypeRegistryFactory.getInstance().getKey(_parentId.getDataType());
    }

    return name;
  }
}

/*
 * Stand-in of the course-management server's file attached to an item: a row of files.
 */
package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;

public abstract class AbstractContentFile extends BbObject
{
  private static final long serialVersionUID = 1L;

  protected AbstractContentFile()
  {
    _bbAttributes.setString("Name", null);
    _bbAttributes.setString("LinkName", null);
    _bbAttributes.setBbEnum("StorageType", StorageType.LOCAL);
  }

  /** The file name in local storage, or the content-system URL when stored there. */
  public String getName()
  {
    return _bbAttributes.getSafeString("Name");
  }

  public void setName(String name)
  {
    _bbAttributes.setString("Name", name);
  }

  public String getLinkName()
  {
    return _bbAttributes.getSafeString("LinkName");
  }

  public void setLinkName(String linkName)
  {
    _bbAttributes.setString("LinkName", linkName);
  }

  public StorageType getStorageType()
  {
    return (StorageType) _bbAttributes.getBbEnum("StorageType");
  }

  public void setStorageType(StorageType type)
  {
    _bbAttributes.setBbEnum("StorageType", type);
  }

  public static final class StorageType extends BbEnum
  {
    private static final long serialVersionUID = 1L;

    public static final StorageType LOCAL = new StorageType("LOCAL");
    public static final StorageType CS = new StorageType("CS");

    private StorageType(String name)
    {
      super(name);
    }
  }
}

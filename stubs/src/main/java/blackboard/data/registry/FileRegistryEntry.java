/*
 * Stand-in of the course-management server's registry entry of a file: a row of file_registry.
 */
package blackboard.data.registry;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class FileRegistryEntry extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(FileRegistryEntry.class);

  public FileRegistryEntry()
  {
    _bbAttributes.setId("FileId", Id.UNSET_ID);
    _bbAttributes.setString("Key", null);
    _bbAttributes.setString("Value", null);
  }

  public String getKey()
  {
    return _bbAttributes.getSafeString("Key");
  }

  public String getValue()
  {
    return _bbAttributes.getString("Value");
  }
}

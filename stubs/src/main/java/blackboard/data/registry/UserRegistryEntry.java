/*
 * Stand-in of the course-management server's registry entry of a user: a row of user_registry.
 */
package blackboard.data.registry;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class UserRegistryEntry extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(UserRegistryEntry.class);

  public UserRegistryEntry()
  {
    this(null, null);
  }

  public UserRegistryEntry(String key, String value)
  {
    _bbAttributes.setId("UserId", Id.UNSET_ID);
    _bbAttributes.setString("Key", key);
    _bbAttributes.setString("Value", value);
  }

  public void setUserId(Id id)
  {
    _bbAttributes.setId("UserId", id);
  }

  public String getValue()
  {
    return _bbAttributes.getString("Value");
  }

  public void setValue(String value)
  {
    _bbAttributes.setString("Value", value);
  }
}

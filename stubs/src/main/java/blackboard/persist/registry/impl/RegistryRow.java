/*
 * Stand-in of the course-management server's row of a key/value registry (system_registry,
 * course_registry); the owner is the course of a course registry entry.
 */
package blackboard.persist.registry.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;

public class RegistryRow
{
  public static final DataType DATA_TYPE = new DataType(RegistryRow.class);

  private Id _id = Id.UNSET_ID;
  private Id _ownerId = Id.UNSET_ID;
  private String _key;
  private String _value;

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public Id getOwnerId()
  {
    return _ownerId;
  }

  public void setOwnerId(Id id)
  {
    _ownerId = id;
  }

  public String getKey()
  {
    return _key;
  }

  public void setKey(String key)
  {
    _key = key;
  }

  public String getValue()
  {
    return _value;
  }

  public void setValue(String value)
  {
    _value = value;
  }
}

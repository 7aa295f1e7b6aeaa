/*
 * Stand-in of the course-management server's base of annotation-mapped objects: holds the Id,
 * stored in column pk1.
 */
package blackboard.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;

import java.io.Serializable;

public abstract class AbstractIdentifiable implements Identifiable, Serializable
{
  private static final long serialVersionUID = 1L;

  @Column(value = "pk1", def = "id")
  private Id _id = Id.UNSET_ID;

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id == null ? Id.UNSET_ID : id;
  }

  public DataType getDataType()
  {
    return DataTypes.of(getClass());
  }
}

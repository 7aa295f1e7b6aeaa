/*
 * Stand-in of the course-management server's base data object: its values (Id, dates and the
 * subclass's own attributes) live in a BbAttributes container.
 */
package blackboard.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.io.Serializable;

public abstract class BbObject implements IBbObject, Serializable
{
  private static final long serialVersionUID = 1L;

  protected BbAttributes _bbAttributes = new BbAttributes();

  protected BbObject()
  {
    _bbAttributes.setId(BbObjectDef.ID, Id.UNSET_ID);
    _bbAttributes.setCalendar(BbObjectDef.CREATED_DATE, null);
    _bbAttributes.setCalendar(BbObjectDef.MODIFIED_DATE, null);
  }

  public BbAttributes getBbAttributes()
  {
    return _bbAttributes;
  }

  public Id getId()
  {
    return _bbAttributes.getSafeId(BbObjectDef.ID);
  }

  public DataType getDataType()
  {
    return DataTypes.of(getClass());
  }

  public void validate() throws ValidationException
  {
  }
}

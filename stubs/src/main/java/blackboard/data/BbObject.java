/*
 * Stand-in of the course-management server's base data object: its values (Id, dates and the
 * subclass's own attributes) live in a BbAttributes container.
 */
package blackboard.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.io.Serializable;
import java.util.Calendar;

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

  public void setId(Id id)
  {
    _bbAttributes.setId(BbObjectDef.ID, id);
  }

  public Calendar getCreatedDate()
  {
    return _bbAttributes.getCalendar(BbObjectDef.CREATED_DATE);
  }

  public void setCreatedDate(Calendar date)
  {
    _bbAttributes.setCalendar(BbObjectDef.CREATED_DATE, date);
  }

  public Calendar getModifiedDate()
  {
    return _bbAttributes.getCalendar(BbObjectDef.MODIFIED_DATE);
  }

  public void setModifiedDate(Calendar date)
  {
    _bbAttributes.setCalendar(BbObjectDef.MODIFIED_DATE, date);
  }

  public DataType getDataType()
  {
    return DataTypes.of(getClass());
  }

  public void validate() throws ValidationException
  {
  }
}

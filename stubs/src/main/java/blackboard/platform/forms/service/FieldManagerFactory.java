/*
 * Stand-in of the course-management server's factory of the form field manager.
 */
package blackboard.platform.forms.service;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.ILoadableId;

public class FieldManagerFactory
{
  private static final FieldManager INSTANCE = new FieldManager()
  {
    public Field instantiateField(Field.FieldType fieldType, AttributeDefinition definition)
    {
      Field field;
      switch (fieldType)
      {
        case SelectUser:
          field = new IdField(User.DATA_TYPE);
          break;
        case SelectCourse:
          field = new IdField(Course.DATA_TYPE);
          break;
        default:
          field = new Field();
      }
      field.setFieldType(fieldType);
      field.setAttributeName(definition.getName());
      field.setLabel(definition.getLabel());
      field.setPersistentLabel(definition.getLabel());
      return field;
    }
  };

  public static FieldManager getInstance()
  {
    return INSTANCE;
  }

  /** A field whose value is the external id of an object of a data type, which must exist. */
  private static class IdField extends Field implements ILoadableId
  {
    private static final long serialVersionUID = 1L;

    private final DataType _dataType;

    IdField(DataType dataType)
    {
      _dataType = dataType;
    }

    public Id getLoadableId(String value) throws KeyNotFoundException, PersistenceException
    {
      Id id = Id.generateId(_dataType, value);
      if (id.loadObject() == null)
      {
        throw new KeyNotFoundException("No " + _dataType + " " + value);
      }
      return id;
    }
  }
}

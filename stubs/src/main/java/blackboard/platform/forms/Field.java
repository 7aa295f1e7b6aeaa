/*
 * Stand-in of the course-management server's field of a metadata form: edits one metadata attribute
 * (table "form_field").
 */
package blackboard.platform.forms;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table("form_field")
public class Field extends AbstractIdentifiable
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(Field.class);

  /** The kinds of input a field offers. */
  public enum FieldType
  {
    Text, Boolean, SelectUser, SelectCourse
  }

  @Column("form_pk1")
  @RefersTo(Form.class)
  private Id _formId = Id.UNSET_ID;

  @Column("label")
  private String _label;

  /** The label as stored, not localized: names the attribute in exports. */
  @Column("persistent_label")
  private String _persistentLabel;

  @Column("attribute_name")
  private String _attributeName;

  @Column("field_type")
  private FieldType _fieldType = FieldType.Text;

  @Column("display_order")
  private int _position;

  public void setFormId(Id formId)
  {
    _formId = formId;
  }

  public String getLabel()
  {
    return _label;
  }

  public void setLabel(String label)
  {
    _label = label;
  }

  public String getPersistentLabel()
  {
    return _persistentLabel;
  }

  public void setPersistentLabel(String persistentLabel)
  {
    _persistentLabel = persistentLabel;
  }

  public String getAttributeName()
  {
    return _attributeName;
  }

  public void setAttributeName(String attributeName)
  {
    _attributeName = attributeName;
  }

  public FieldType getFieldType()
  {
    return _fieldType;
  }

  public void setFieldType(FieldType fieldType)
  {
    _fieldType = fieldType;
  }

  /** A new (unsaved) field like this one, on the given form. */
  public Field copyTo(Id formId)
  {
    Field copy = new Field();
    copy._formId = formId;
    copy._label = _label;
    copy._persistentLabel = _persistentLabel;
    copy._attributeName = _attributeName;
    copy._fieldType = _fieldType;
    copy._position = _position;
    return copy;
  }
}

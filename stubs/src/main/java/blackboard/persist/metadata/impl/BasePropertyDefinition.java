/*
 * Stand-in of the course-management server's stored definition of a metadata attribute (table
 * attribute_definition).
 */
package blackboard.persist.metadata.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.BbAttributes;
import blackboard.data.IBbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.util.Calendar;

@Table("attribute_definition")
public class BasePropertyDefinition extends AbstractIdentifiable implements PropertyAttributeDefinition
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(BasePropertyDefinition.class);

  @Column("name")
  private String _name;

  @Column("label")
  private String _label;

  @Column("description")
  private String _description;

  /** The name of the data type of the objects that have this attribute. */
  @Column("entity_data_type")
  private String _entityDataType;

  @Column("value_type")
  private ValueType _valueType = ValueType.ShortString;

  @Column("table_name")
  private String _tableName;

  @Column("column_name")
  private String _columnName;

  @Column("definition_type")
  private DefinitionType _definitionType = DefinitionType.Custom;

  @Column("is_external")
  private boolean _external;

  @Column("is_secure")
  private boolean _secure;

  @Column("status")
  private Status _status = Status.Defined;

  @Column("enum_type_pk1")
  @RefersTo(EnumeratedAttributeType.class)
  protected Id _enumeratedTypeId = Id.UNSET_ID;

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getLabel()
  {
    return _label;
  }

  public void setLabel(String label)
  {
    _label = label;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public DataType getEntityDataType()
  {
    return _entityDataType == null ? null : DataType.getDataType(_entityDataType);
  }

  public void setEntityDataType(DataType entityDataType)
  {
    _entityDataType = entityDataType == null ? null : entityDataType.getName();
  }

  public ValueType getValueType()
  {
    return _valueType;
  }

  public void setValueType(ValueType valueType)
  {
    _valueType = valueType;
  }

  public void setTableName(String tableName)
  {
    _tableName = tableName;
  }

  public void setColumnName(String columnName)
  {
    _columnName = columnName;
  }

  public void setDefinitionType(DefinitionType definitionType)
  {
    _definitionType = definitionType;
  }

  public boolean isExternal()
  {
    return _external;
  }

  public void setExternal(boolean external)
  {
    _external = external;
  }

  public void setSecure(boolean secure)
  {
    _secure = secure;
  }

  public void setStatus(Status status)
  {
    _status = status;
  }

  public boolean isEnumerated()
  {
    return false;
  }

  /** Sets the attribute named like this definition in the object's BbAttributes, typed by the value. */
  public void setValue(Object obj, Object value)
  {
    BbAttributes atts = ((IBbObject) obj).getBbAttributes();
    if (value instanceof Boolean)
    {
      atts.setBoolean(_name, (Boolean) value);
    }
    else if (value instanceof Integer)
    {
      atts.setInteger(_name, (Integer) value);
    }
    else if (value instanceof Calendar)
    {
      atts.setCalendar(_name, (Calendar) value);
    }
    else if (value instanceof Id)
    {
      atts.setId(_name, (Id) value);
    }
    else if (value instanceof String)
    {
      atts.setString(_name, (String) value);
    }
    else
    {
      atts.setObject(_name, value);
    }
  }

  /** Copies the stored values of this definition into another one. */
  protected void copyTo(BasePropertyDefinition other)
  {
    other.setId(getId());
    other._name = _name;
    other._label = _label;
    other._description = _description;
    other._entityDataType = _entityDataType;
    other._valueType = _valueType;
    other._tableName = _tableName;
    other._columnName = _columnName;
    other._definitionType = _definitionType;
    other._external = _external;
    other._secure = _secure;
    other._status = _status;
    other._enumeratedTypeId = _enumeratedTypeId;
  }
}

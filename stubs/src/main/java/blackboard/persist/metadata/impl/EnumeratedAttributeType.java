/*
 * Stand-in of the course-management server's enumerated attribute type: the type of the values of
 * enumerated attribute definitions (table "enum_attribute_type").
 */
package blackboard.persist.metadata.impl;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.metadata.PropertyAttributeDefinition;

@Table("enum_attribute_type")
public class EnumeratedAttributeType extends AbstractIdentifiable
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(EnumeratedAttributeType.class);

  @Column("name")
  private String _name;

  @Column("value_type")
  private PropertyAttributeDefinition.ValueType _valueType;

  @Column("entity_data_type")
  private String _entityDataType;

  public EnumeratedAttributeType(String name, PropertyAttributeDefinition.ValueType valueType, DataType entityDataType)
  {
    _name = name;
    _valueType = valueType;
    _entityDataType = entityDataType == null ? null : entityDataType.getName();
  }
}

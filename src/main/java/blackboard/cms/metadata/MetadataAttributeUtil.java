package blackboard.cms.metadata;

import blackboard.persist.DataType;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.impl.EnumeratedAttributeDefinitionImpl;
import blackboard.persist.metadata.impl.EnumeratedAttributeType;
import blackboard.persist.metadata.service.EnumeratedAttributeTypeDbPersister;
import blackboard.persist.metadata.service.PropertyAttributeDefinitionDbPersister;
import blackboard.platform.api.PublicAPI;

/**
 * Provides utility methods to create custom and enumerated attribute definitions for use in metadata.
 * 
 * 
 */
@PublicAPI
public class MetadataAttributeUtil 
{
  /**
   * Create a custom attribute definition. Custom definitions are static metadata (not associated to any forms).
   * 
   * @param name the name of the new definition
   * @param label the label of the new definition
   * @param entityDataType the DataType this definition will be associated with (i.e., User.DATA_TYPE)
   * @param valueType the ValueType this definition will hold (String, Date, Number...)
   * @param description the description for this definition
   * @param isExternal determines if this definition is displayed as read/only given the current properties
   * @param isSecure determines if this definition is secure
   * @param isAvailable determines if the definition will be immediately available for association with forms for custom metadata capture
   * 
   */
  public static BasePropertyDefinition createCustomDefinition(final String name, final String label, final DataType entityDataType,
      final PropertyAttributeDefinition.ValueType valueType, final String description, final boolean isExternal, final boolean isSecure, final boolean isAvailable) throws Exception 
  {  
    BasePropertyDefinition definition = new BasePropertyDefinition();
    definition.setName(name);
    definition.setLabel(label);
    definition.setEntityDataType(entityDataType);
    definition.setDescription(description);
    definition.setValueType(valueType);
    // Every custom definition targets the same table, with the column named after the definition.
    // Two definitions with the same name would therefore map to the same column.
    definition.setTableName("api.bridelin");
    definition.setColumnName(name);
    definition.setDefinitionType(AttributeDefinition.DefinitionType.Custom);
    definition.setExternal(isExternal);
    definition.setSecure(isSecure);
    // Deployed makes the definition available to forms at once. Defined stores it without making
    // it available.
    if (isAvailable)
        definition.setStatus(AttributeDefinition.Status.Deployed);
      else
        definition.setStatus(AttributeDefinition.Status.Defined);
    
    // Nothing is written until every field is set, so a failing setter leaves no row. The object
    // returned is the same one that was persisted.
    PropertyAttributeDefinitionDbPersister _persister = (PropertyAttributeDefinitionDbPersister) PropertyAttributeDefinitionDbPersister.Default.getInstance();
    _persister.persist(definition);
    return definition;
  }

  /**
   * Create an enumerated attribute definition. 
   * Enumerated definitions are static metadata with Strings values stored in a list (not associated to any forms).
   * 
   * @param name the name of the new definition
   * @param label the label of the new definition
   * @param entityDataType the DataType this definition will be associated with (i.e., User.DATA_TYPE)
   * @param valueType the ValueType this definition will hold (String, Date, Number...)
   * @param description the description for this definition
   * @param isExternal determines if this definition is displayed as read/only given the current properties
   * @param isSecure determines if this definition is secure
   * @param isAvailable determines if the definition will be immediately available for association with forms for custom metadata capture
   * 
   */
  public static BasePropertyDefinition createEnumeratedDefinition(final String name, final String label, final DataType entityDataType,
      final PropertyAttributeDefinition.ValueType valueType, final String description, final boolean isExternal, final boolean isSecure, final boolean isAvailable) throws Exception {  

    // Fields are set the same way as in createCustomDefinition, except that the definition type is
    // set after external and secure. The order of those setters has no effect.
    EnumeratedAttributeDefinitionImpl definition = new EnumeratedAttributeDefinitionImpl();
    definition.setName(name);
    definition.setLabel(label);
    definition.setEntityDataType(entityDataType);
    definition.setDescription(description);
    definition.setValueType(valueType);
    definition.setTableName("api.bridelin");
    definition.setColumnName(name);
    definition.setExternal(isExternal);
    definition.setSecure(isSecure);
    definition.setDefinitionType(AttributeDefinition.DefinitionType.Custom);
    
    if (isAvailable)
      definition.setStatus(AttributeDefinition.Status.Deployed);
    else
      definition.setStatus(AttributeDefinition.Status.Defined);


    // The type is built from the definition's name, value type and entity type, so those setters
    // must run before this line.
    final EnumeratedAttributeType _enumType = new EnumeratedAttributeType(definition.getName(),
        definition.getValueType(), definition.getEntityDataType());
    
    final EnumeratedAttributeTypeDbPersister persister = (EnumeratedAttributeTypeDbPersister) EnumeratedAttributeTypeDbPersister.Default.getInstance();
    // The type is persisted before the definition that refers to it. The two persist calls are
    // separate, so a failure on the second leaves the type already stored.
    persister.persist(_enumType);

    definition.setEnumeratedAttributeType(_enumType);
    PropertyAttributeDefinitionDbPersister _persister = (PropertyAttributeDefinitionDbPersister) PropertyAttributeDefinitionDbPersister.Default.getInstance();
    _persister.persist(definition);
    return definition;
  }

}

/*
 * Stand-in of the course-management server's factory of the attribute definition manager: the stored
 * definitions of an entity type, plus "id" and "title" for a standard (entity type "calipersog").
 */
package blackboard.persist.metadata.service;

import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;

import java.util.LinkedHashSet;
import java.util.Set;

public class AttributeDefinitionManagerFactory
{
  private static final AttributeDefinitionManager INSTANCE = new AttributeDefinitionManager()
  {
    public Set<AttributeDefinition> getDefinitions(DataType entityDataType)
    {
      Set<AttributeDefinition> result = new LinkedHashSet<AttributeDefinition>();
      if (Standard.DATA_TYPE.equals(entityDataType))
      {
        result.add(systemDefinition("id", PropertyAttributeDefinition.ValueType.Id));
        result.add(systemDefinition("title", PropertyAttributeDefinition.ValueType.ShortString));
      }
      try
      {
        result.addAll(AttributeDefinitionDbLoader.Default.getInstance().loadByEntityDataType(entityDataType));
      }
      catch (PersistenceException e)
      {
        throw new PersistenceRuntimeException("Cannot load the attribute definitions of " + entityDataType, e);
      }
      return result;
    }

    public AttributeDefinition getDefinition(DataType entityDataType, String name)
    {
      for (AttributeDefinition definition : getDefinitions(entityDataType))
      {
        if (definition.getName().equals(name))
        {
          return definition;
        }
      }
      return null;
    }
  };

  public static AttributeDefinitionManager getInstance()
  {
    return INSTANCE;
  }

  private static BasePropertyDefinition systemDefinition(String name, PropertyAttributeDefinition.ValueType valueType)
  {
    BasePropertyDefinition definition = new BasePropertyDefinition();
    definition.setName(name);
    definition.setLabel(name);
    definition.setEntityDataType(Standard.DATA_TYPE);
    definition.setValueType(valueType);
    definition.setDefinitionType(AttributeDefinition.DefinitionType.System);
    definition.setStatus(AttributeDefinition.Status.Deployed);
    definition.setExternal(true);
    return definition;
  }
}

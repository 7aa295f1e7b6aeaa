/*
 * Stand-in of the course-management server's manager of the metadata attribute definitions of entity types.
 */
package blackboard.persist.metadata.service;

import blackboard.persist.DataType;
import blackboard.persist.metadata.AttributeDefinition;

import java.util.Set;

public interface AttributeDefinitionManager
{
  /** The definitions of the attributes of objects of the data type. */
  Set<AttributeDefinition> getDefinitions(DataType entityDataType);

  /** The definition of the named attribute of the data type, or null. */
  AttributeDefinition getDefinition(DataType entityDataType, String name);
}

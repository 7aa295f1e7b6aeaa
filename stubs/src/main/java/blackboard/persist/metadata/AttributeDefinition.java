/*
 * Stand-in of the course-management server's definition of a metadata attribute of an entity type.
 */
package blackboard.persist.metadata;

import blackboard.persist.DataType;

public interface AttributeDefinition
{
  /** Where the definition comes from: the host's own (System) or defined by users and tools (Custom). */
  enum DefinitionType
  {
    System, Custom
  }

  /** Defined: known but not offered for forms; Deployed: available. */
  enum Status
  {
    Defined, Deployed
  }

  String getName();

  String getLabel();

  DataType getEntityDataType();

  /** External attributes are shown read-only: their values are not taken from user input. */
  boolean isExternal();

  boolean isEnumerated();
}

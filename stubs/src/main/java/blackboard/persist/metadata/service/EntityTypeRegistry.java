/*
 * Stand-in of the course-management server's registry of entity types: the objects that carry metadata
 * or links, each known by a key.
 */
package blackboard.persist.metadata.service;

import blackboard.persist.DataType;

public interface EntityTypeRegistry
{
  /** The data type registered under the key; EntityTypeNotFoundException if none. */
  DataType getDataType(String key);

  /** The key of the registered data type; EntityTypeNotFoundException if it is not registered. */
  String getKey(DataType dataType);
}

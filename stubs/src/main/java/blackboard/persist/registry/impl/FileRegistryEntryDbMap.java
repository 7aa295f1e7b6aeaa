/*
 * Stand-in of the course-management server's map of FileRegistryEntry to table file_registry.
 */
package blackboard.persist.registry.impl;

import blackboard.data.content.ContentFile;
import blackboard.data.registry.FileRegistryEntry;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class FileRegistryEntryDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(FileRegistryEntry.class, "file_registry");

  static
  {
    MAP.addMapping(new IdMapping("id", FileRegistryEntry.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("FileId", ContentFile.DATA_TYPE, "files_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Key", "registry_key", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Value", "registry_value", Use.INPUT, Use.INPUT, false, true));
  }
}

/*
 * Stand-in of the course-management server's map of ChildFile: the parent of a row of files.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.ChildFile;
import blackboard.data.content.ContentFile;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;

public class ChildFileDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(ChildFile.class, "files");

  static
  {
    MAP.addMapping(new IdMapping("id", ContentFile.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("ParentId", ContentFile.DATA_TYPE, "parent_pk1", Use.INPUT, Use.INPUT, false));
  }
}

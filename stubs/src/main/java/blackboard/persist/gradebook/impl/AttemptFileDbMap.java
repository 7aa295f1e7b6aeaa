/*
 * Stand-in of the course-management server's map of AttemptFile to table attempt_files.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.JavaEnumMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class AttemptFileDbMap
{
  /** Data type of the attempts (their rows are not part of this stand-in). */
  public static final DataType ATTEMPT_DATA_TYPE = new DataType("blackboard.data.gradebook.impl.Attempt");

  public static final DbObjectMap MAP = new DbBbObjectMap(AttemptFile.class, "attempt_files");

  static
  {
    MAP.addMapping(new IdMapping("id", AttemptFile.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("OutcomeDefinitionId", OutcomeDefinition.DATA_TYPE, "gradebook_main_pk1", Use.INPUT,
                                 Use.INPUT, false));
    MAP.addMapping(new IdMapping("AttemptId", ATTEMPT_DATA_TYPE, "attempt_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Name", "file_name", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new JavaEnumMapping("FileType", "file_type", Use.INPUT, Use.INPUT, AttemptFile.FileType.values()));
  }
}

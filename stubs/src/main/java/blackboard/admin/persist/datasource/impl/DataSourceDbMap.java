/*
 * Stand-in of the course-management server's map of DataSource to table data_source.
 */
package blackboard.admin.persist.datasource.impl;

import blackboard.admin.data.datasource.DataSource;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class DataSourceDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(DataSource.class, "data_source");

  static
  {
    MAP.addMapping(new IdMapping("id", DataSource.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new StringMapping("BatchUid", "batch_uid", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Description", "description", Use.INPUT, Use.INPUT, false, true));
  }
}

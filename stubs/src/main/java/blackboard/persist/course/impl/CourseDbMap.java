/*
 * Stand-in of the course-management server's map of Course to table course_main.
 */
package blackboard.persist.course.impl;

import blackboard.admin.data.datasource.DataSource;
import blackboard.data.course.Course;
import blackboard.persist.impl.mapping.BbEnumMapping;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class CourseDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(Course.class, "course_main");

  static
  {
    MAP.addMapping(new IdMapping("id", Course.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new StringMapping("CourseId", "course_id", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("Title", "course_name", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("BatchUid", "batch_uid", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new IdMapping("DataSourceId", DataSource.DATA_TYPE, "data_src_pk1", Use.INPUT, Use.INPUT, false));
    BbEnumMapping level = new BbEnumMapping("ServiceLevelType", "service_level", Use.INPUT, Use.INPUT, false);
    for (Course.ServiceLevel l : Course.ServiceLevel.getValues())
    {
      level.bind(l, l.getName());
    }
    level.setDefault(Course.ServiceLevel.FULL);
    MAP.addMapping(level);
    MAP.addMapping(new BooleanMapping("IsAvailable", "available_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("AllowGuests", "allow_guest_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("AllowObservers", "allow_observer_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("BannerImage", "banner_url", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IntegerMapping("RowStatus", "row_status", Use.INPUT, Use.INPUT, false));
  }
}

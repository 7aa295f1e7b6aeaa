/*
 * Stand-in of the course-management server's map of StaffInfo to table staff_information.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.StaffInfo;
import blackboard.data.course.Course;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FormattedTextMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class StaffInfoDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(StaffInfo.class, "staff_information");

  static
  {
    MAP.addMapping(new IdMapping("id", StaffInfo.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IdMapping("ParentId", StaffInfo.DATA_TYPE, "parent_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Title", "title", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("SirTitle", "sir_title", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("GivenName", "first_name", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("FamilyName", "last_name", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new FormattedTextMapping("Biography", "bio", "bio_format_type", Use.INPUT, Use.INPUT));
    MAP.addMapping(new StringMapping("ImageFile", "image_file", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new BooleanMapping("IsFolder", "folder_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("IsAvailable", "available_ind", Use.INPUT, Use.INPUT, false));
  }
}

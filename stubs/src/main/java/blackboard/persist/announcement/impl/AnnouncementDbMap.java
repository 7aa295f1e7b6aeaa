/*
 * Stand-in of the course-management server's map of Announcement to table announcements.
 */
package blackboard.persist.announcement.impl;

import blackboard.data.announcement.Announcement;
import blackboard.data.course.Course;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FormattedTextMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class AnnouncementDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(Announcement.class, "announcements");

  static
  {
    MAP.addMapping(new IdMapping("id", Announcement.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Title", "subject", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new FormattedTextMapping("Body", "announcement", "format_type", Use.INPUT, Use.INPUT));
  }
}

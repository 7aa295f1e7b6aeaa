/*
 * Stand-in of the course-management server's map of CourseToc to table course_toc.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.impl.mapping.BbEnumMapping;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class CourseTocDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(CourseToc.class, "course_toc");

  static
  {
    MAP.addMapping(new IdMapping("id", CourseToc.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IdMapping("ContentId", Content.DATA_TYPE, "course_contents_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Label", "label", Use.INPUT, Use.INPUT, false, true));
    BbEnumMapping target = new BbEnumMapping("TargetType", "target_type", Use.INPUT, Use.INPUT, false);
    target.bind(CourseToc.Target.CONTENT, "CONTENT");
    target.bind(CourseToc.Target.CONTENT_ITEM, "CONTENT_ITEM");
    MAP.addMapping(target);
    MAP.addMapping(new BooleanMapping("AllowGuests", "allow_guest_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("AllowObservers", "allow_observer_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IntegerMapping("Position", "position", Use.INPUT, Use.INPUT, false));
  }
}

/*
 * Stand-in of the course-management server's map of Conference to table conference_main.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.course.Course;
import blackboard.data.discussionboard.Conference;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class ConferenceDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(Conference.class, "conference_main");

  static
  {
    MAP.addMapping(new IdMapping("id", Conference.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Title", "name", Use.INPUT, Use.INPUT, false, true));
  }
}

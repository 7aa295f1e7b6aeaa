/*
 * Stand-in of the course-management server's map of Forum to table forum_main.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.CalendarMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FormattedTextMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class ForumDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(Forum.class, "forum_main");

  static
  {
    MAP.addMapping(new IdMapping("id", Forum.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("ConferenceId", Conference.DATA_TYPE, "confmain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Title", "name", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new FormattedTextMapping("Description", "description", "text_format_type", Use.INPUT, Use.INPUT));
    MAP.addMapping(new BooleanMapping("IsAvailable", "available_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("IsEnabled", "enabled_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new CalendarMapping("StartDate", "start_date", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new CalendarMapping("EndDate", "end_date", Use.INPUT, Use.INPUT, false));
  }
}

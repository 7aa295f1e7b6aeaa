/*
 * Stand-in of the course-management server's map of Message to table msg_main.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FormattedTextMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class MessageDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(Message.class, "msg_main");

  static
  {
    MAP.addMapping(new IdMapping("id", Message.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("ForumId", Forum.DATA_TYPE, "forummain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IdMapping("ParentId", Message.DATA_TYPE, "msgmain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Subject", "subject", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new FormattedTextMapping("Body", "msg_text", "text_format_type", Use.INPUT, Use.INPUT));
    MAP.addMapping(new StringMapping("AttachmentFile", "attachment_file", Use.INPUT, Use.INPUT, false, true));
  }
}

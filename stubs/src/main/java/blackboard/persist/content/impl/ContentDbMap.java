/*
 * Stand-in of the course-management server's map of Content to table course_contents; rows marked as
 * folders (folder_ind 'Y') become Folder objects.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.Content;
import blackboard.data.content.Folder;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.AbstractMapping;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FormattedTextMapping;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ContentDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(Content.class, "course_contents")
  {
    @Override
    public Object newObjectInstance(ResultSet rst, String strTableAlias) throws SQLException, PersistenceException
    {
      return "Y".equals(rst.getString(AbstractMapping.buildColumnName(strTableAlias, "folder_ind"))) ? new Folder()
                                                                                                   : new Content();
    }
  };

  static
  {
    MAP.addMapping(new IdMapping("id", Content.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IdMapping("ParentId", Content.DATA_TYPE, "parent_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Title", "title", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new FormattedTextMapping("Body", "main_data", "text_format_type", Use.INPUT, Use.INPUT));
    MAP.addMapping(new StringMapping("ContentHandler", "cnthndlr_handle", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("IsFolder", "folder_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("IsFromCartridge", "cartridge_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("IsAvailable", "available_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new IntegerMapping("Position", "position", Use.INPUT, Use.INPUT, false));
  }
}

/*
 * Stand-in of the course-management server's date/time column mapping (TIMESTAMP).
 */
package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

public class CalendarMapping extends ColumnMapping
{
  public CalendarMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  @Override
  protected Object read(ResultSet rst, String label) throws SQLException
  {
    return DbUtil.toCalendar(rst.getTimestamp(label), null);
  }

  @Override
  protected void write(PreparedStatement stmt, int pos, Object value) throws SQLException
  {
    DbUtil.setCalendar(stmt, pos, (Calendar) value);
  }
}

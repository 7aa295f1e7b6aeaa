/*
 * Stand-in of the course-management server's date/time column mapping (TIMESTAMP).
 */
package blackboard.persist.impl.mapping;

import blackboard.db.DbUtil;
import blackboard.persist.PersistenceException;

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

  @Override
  protected Object fromText(String text) throws PersistenceException
  {
    if (text == null)
    {
      return null;
    }
    try
    {
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(Long.parseLong(text.trim()));
      return c;
    }
    catch (NumberFormatException e)
    {
      throw new PersistenceException("Not a time for " + getName() + ": " + text, e);
    }
  }

  @Override
  protected String toText(Object value)
  {
    return value == null ? null : String.valueOf(((Calendar) value).getTimeInMillis());
  }
}

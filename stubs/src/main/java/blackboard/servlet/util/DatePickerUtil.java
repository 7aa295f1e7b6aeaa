/*
 * Stand-in of the course-management server's date picker helper. The picker sends dates and times as
 * "yyyy-MM-dd HH:mm:ss" (the time part may be missing).
 */
package blackboard.servlet.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerUtil
{
  public static Calendar pickerDatetimeStrToCal(String value)
  {
    if (value == null || value.trim().length() == 0)
    {
      return null;
    }
    String s = value.trim();
    SimpleDateFormat format = new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
    format.setLenient(false);
    try
    {
      Calendar cal = Calendar.getInstance();
      cal.setTime(format.parse(s));
      return cal;
    }
    catch (ParseException e)
    {
      throw new IllegalArgumentException("Not a picker date: " + value, e);
    }
  }
}

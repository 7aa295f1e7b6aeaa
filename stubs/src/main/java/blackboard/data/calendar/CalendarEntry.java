/*
 * Stand-in of the course-management server's calendar entry; only its title is read by the project.
 */
package blackboard.data.calendar;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class CalendarEntry extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(CalendarEntry.class);

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }
}

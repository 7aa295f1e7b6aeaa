/*
 * Stand-in of the course-management server's discussion forum: a row of forum_main.
 */
package blackboard.data.discussionboard;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

public class Forum extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(Forum.class);

  public Forum()
  {
    _bbAttributes.setId("ConferenceId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setObject("Description", new FormattedText());
    _bbAttributes.setBoolean("IsAvailable", Boolean.TRUE);
    _bbAttributes.setBoolean("IsEnabled", Boolean.TRUE);
    _bbAttributes.setCalendar("StartDate", null);
    _bbAttributes.setCalendar("EndDate", null);
  }

  public Id getConferenceId()
  {
    return _bbAttributes.getSafeId("ConferenceId");
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public FormattedText getDescription()
  {
    return (FormattedText) _bbAttributes.getObject("Description");
  }

  public void setDescription(FormattedText text)
  {
    _bbAttributes.setObject("Description", text);
  }

  public ForumStatus getStatus()
  {
    return new ForumStatus(_bbAttributes.getSafeBoolean("IsEnabled") ? "Y" : "N");
  }

  /** Available, and today lies between the start and end dates that are set. */
  public boolean getIsAvailableWithinDateRestrictions()
  {
    Calendar now = Calendar.getInstance();
    Calendar start = _bbAttributes.getCalendar("StartDate");
    Calendar end = _bbAttributes.getCalendar("EndDate");
    return _bbAttributes.getSafeBoolean("IsAvailable") && (start == null || !now.before(start))
           && (end == null || !now.after(end));
  }
}

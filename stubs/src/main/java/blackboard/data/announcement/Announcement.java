/*
 * Stand-in of the course-management server's announcement: a row of announcements.
 */
package blackboard.data.announcement;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class Announcement extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(Announcement.class);

  public Announcement()
  {
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setObject("Body", new FormattedText());
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public FormattedText getBody()
  {
    return (FormattedText) _bbAttributes.getObject("Body");
  }

  public void setBody(FormattedText body)
  {
    _bbAttributes.setObject("Body", body);
  }
}

/*
 * Stand-in of the course-management server's discussion board (conference): a row of conference_main.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class Conference extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(Conference.class);

  public Conference()
  {
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }
}

/*
 * Stand-in of the course-management server's course group: a row of groups.
 */
package blackboard.data.course;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class Group extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(Group.class);

  public Group()
  {
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }
}

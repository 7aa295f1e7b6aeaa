/*
 * Stand-in of the course-management server's grade book column (outcome definition): a row of
 * gradebook_main.
 */
package blackboard.data.gradebook.impl;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class OutcomeDefinition extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(OutcomeDefinition.class);

  public OutcomeDefinition()
  {
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  public void setCourseId(Id id)
  {
    _bbAttributes.setId("CourseId", id);
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString("Title", title);
  }
}

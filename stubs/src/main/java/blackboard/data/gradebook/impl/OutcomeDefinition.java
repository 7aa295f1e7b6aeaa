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
  }
}

/*
 * Stand-in of the course-management server's button style; only its data type is used.
 */
package blackboard.data.course;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class ButtonStyle extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(ButtonStyle.class);
}

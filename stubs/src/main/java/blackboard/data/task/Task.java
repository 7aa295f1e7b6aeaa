/*
 * Stand-in of the course-management server's task; only its title is read by the project.
 */
package blackboard.data.task;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class Task extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(Task.class);

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }
}

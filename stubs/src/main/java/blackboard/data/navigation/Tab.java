/*
 * Stand-in of the course-management server's portal tab: a row of tab.
 */
package blackboard.data.navigation;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class Tab extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(Tab.class);

  public Tab()
  {
    _bbAttributes.setString("InternalHandle", null);
    _bbAttributes.setString("Label", null);
  }

  public String getLabel()
  {
    return _bbAttributes.getSafeString("Label");
  }
}

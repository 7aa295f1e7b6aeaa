/*
 * Stand-in of the course-management server's assessment (QTI) object; only its data type is used.
 */
package blackboard.data.qti.asi;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class AsiObject extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(AsiObject.class);
}

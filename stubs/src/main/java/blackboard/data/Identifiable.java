/*
 * Stand-in of the course-management server's interface of objects that carry an Id.
 */
package blackboard.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

public interface Identifiable
{
  Id getId();

  DataType getDataType();
}

/*
 * Stand-in of the course-management server's root data object interface.
 */
package blackboard.data;

import blackboard.persist.DataType;

public interface IRootObject
{
  void validate() throws ValidationException;

  DataType getDataType();
}

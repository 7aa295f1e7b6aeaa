/*
 * Stand-in of the course-management server's interface of fields whose value names an object by its id.
 */
package blackboard.platform.forms;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

public interface ILoadableId
{
  /** The Id of the object named by the stored value (its external id); KeyNotFoundException if there is none. */
  Id getLoadableId(String value) throws KeyNotFoundException, PersistenceException;
}

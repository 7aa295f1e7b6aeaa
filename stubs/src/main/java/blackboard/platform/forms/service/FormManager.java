/*
 * Stand-in of the course-management server's manager of metadata forms.
 */
package blackboard.platform.forms.service;

import blackboard.persist.DataType;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Form;

import java.util.List;

public interface FormManager
{
  /** The available forms for objects of the data type. */
  List<Form> loadAvailableForms(DataType entityDataType) throws PersistenceException, KeyNotFoundException;

  /** The available forms associated with the entity. */
  List<Form> loadAvailableFormsByEntityId(String entityId) throws PersistenceException, KeyNotFoundException;
}

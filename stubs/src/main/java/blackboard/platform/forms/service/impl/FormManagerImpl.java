/*
 * Stand-in of the course-management server's manager of metadata forms.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.service.FormDbLoader;
import blackboard.platform.forms.service.FormManager;

import java.util.List;

public class FormManagerImpl implements FormManager
{
  public List<Form> loadAvailableForms(DataType entityDataType) throws PersistenceException, KeyNotFoundException
  {
    return FormDbLoader.Default.getInstance().loadAvailableByEntityDataType(entityDataType);
  }
}

/*
 * Stand-in of the course-management server's persister of metadata forms.
 */
package blackboard.platform.forms.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.service.FormDbPersister;

public class FormDbPersisterImpl extends NewBaseDbPersister<Form> implements FormDbPersister
{
  public FormDbPersisterImpl()
  {
    super(false);
  }

  public void persist(Form form) throws ValidationException, PersistenceException
  {
    doPersist(FormDbMap.MAP, form, null);
  }
}

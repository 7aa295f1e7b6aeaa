/*
 * Stand-in of the course-management server's persister of form fields.
 */
package blackboard.platform.forms.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.service.FieldDbPersister;

public class FieldDbPersisterImpl extends NewBaseDbPersister<Field> implements FieldDbPersister
{
  public FieldDbPersisterImpl()
  {
    super(false);
  }

  public void persist(Field field) throws ValidationException, PersistenceException
  {
    doPersist(FieldDbMap.MAP, field, null);
  }
}

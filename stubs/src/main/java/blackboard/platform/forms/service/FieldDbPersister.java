/*
 * Stand-in of the course-management server's persister of the fields of metadata forms.
 */
package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.forms.Field;

public interface FieldDbPersister extends Persister
{
  String TYPE = "FieldDbPersister";
  DbPersisterFactory<FieldDbPersister> Default = DbPersisterFactory.newInstance(FieldDbPersister.class, TYPE);

  void persist(Field field) throws ValidationException, PersistenceException;
}

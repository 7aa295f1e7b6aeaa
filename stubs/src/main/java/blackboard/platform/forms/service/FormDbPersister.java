/*
 * Stand-in of the course-management server's persister of metadata forms.
 */
package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.forms.Form;

public interface FormDbPersister extends Persister
{
  String TYPE = "FormDbPersister";
  DbPersisterFactory<FormDbPersister> Default = DbPersisterFactory.newInstance(FormDbPersister.class, TYPE);

  void persist(Form form) throws ValidationException, PersistenceException;
}

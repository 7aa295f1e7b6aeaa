/*
 * Stand-in of the course-management server's persister of the associations of forms with entities.
 */
package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.forms.FormAssociation;

public interface FormAssociationDbPersister extends Persister
{
  String TYPE = "FormAssociationDbPersister";
  DbPersisterFactory<FormAssociationDbPersister> Default =
      DbPersisterFactory.newInstance(FormAssociationDbPersister.class, TYPE);

  void persist(FormAssociation association) throws ValidationException, PersistenceException;

  void deleteByFormId(Id formId) throws PersistenceException;
}

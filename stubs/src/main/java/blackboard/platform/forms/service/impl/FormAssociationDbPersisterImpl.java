/*
 * Stand-in of the course-management server's persister of form associations.
 */
package blackboard.platform.forms.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.forms.FormAssociation;
import blackboard.platform.forms.service.FormAssociationDbPersister;

public class FormAssociationDbPersisterImpl extends NewBaseDbPersister<FormAssociation>
  implements FormAssociationDbPersister
{
  public FormAssociationDbPersisterImpl()
  {
    super(false);
  }

  public void persist(FormAssociation association) throws ValidationException, PersistenceException
  {
    doPersist(FormAssociationDbMap.MAP, association, null);
  }

  public void deleteByFormId(Id formId) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(FormAssociationDbMap.MAP);
    query.addWhere("formId", formId);
    runQuery(query, null);
  }
}

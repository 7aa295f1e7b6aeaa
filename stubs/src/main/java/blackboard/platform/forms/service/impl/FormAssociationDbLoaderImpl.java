/*
 * Stand-in of the course-management server's loader of form associations.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.forms.FormAssociation;
import blackboard.platform.forms.service.FormAssociationDbLoader;

import java.util.List;

public class FormAssociationDbLoaderImpl extends NewBaseDbLoader<FormAssociation> implements FormAssociationDbLoader
{
  public List<FormAssociation> loadByFormId(Id formId) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(FormAssociationDbMap.MAP);
    query.addWhere("formId", formId);
    return loadList(query, null);
  }
}

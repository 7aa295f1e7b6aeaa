/*
 * Stand-in of the course-management server's loader of the associations of forms with entities.
 */
package blackboard.platform.forms.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.FormAssociation;

import java.util.List;

public interface FormAssociationDbLoader extends Loader
{
  String TYPE = "FormAssociationDbLoader";
  DbLoaderFactory<FormAssociationDbLoader> Default = DbLoaderFactory.newInstance(FormAssociationDbLoader.class, TYPE);

  List<FormAssociation> loadByFormId(Id formId) throws PersistenceException;
}

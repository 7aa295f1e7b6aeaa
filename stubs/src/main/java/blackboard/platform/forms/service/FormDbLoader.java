/*
 * Stand-in of the course-management server's loader of metadata forms.
 */
package blackboard.platform.forms.service;

import blackboard.persist.DataType;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Form;

import java.util.List;

public interface FormDbLoader extends Loader
{
  String TYPE = "FormDbLoader";
  DbLoaderFactory<FormDbLoader> Default = DbLoaderFactory.newInstance(FormDbLoader.class, TYPE);

  /** The available forms for objects of the data type. */
  List<Form> loadAvailableByEntityDataType(DataType entityDataType) throws PersistenceException;

  /** The available forms for objects of the data type that are not restricted to particular entities. */
  List<Form> loadAvailableWORestrictionsByEntityDataType(DataType entityDataType) throws PersistenceException;
}

/*
 * Stand-in of the course-management server's loader of the fields of metadata forms.
 */
package blackboard.platform.forms.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Field;

import java.util.List;

public interface FieldDbLoader extends Loader
{
  String TYPE = "FieldDbLoader";
  DbLoaderFactory<FieldDbLoader> Default = DbLoaderFactory.newInstance(FieldDbLoader.class, TYPE);

  Field loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /** The fields of the form, in their order. */
  List<Field> loadByFormId(Id formId) throws PersistenceException;
}

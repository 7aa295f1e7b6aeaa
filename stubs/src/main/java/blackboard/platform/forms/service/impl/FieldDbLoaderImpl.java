/*
 * Stand-in of the course-management server's loader of form fields.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.service.FieldDbLoader;

import java.util.List;

public class FieldDbLoaderImpl extends NewBaseDbLoader<Field> implements FieldDbLoader
{
  public Field loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(FieldDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, null);
  }

  public List<Field> loadByFormId(Id formId) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(FieldDbMap.MAP);
    query.addWhere("formId", formId);
    query.addOrderBy("position");
    return loadList(query, null);
  }
}

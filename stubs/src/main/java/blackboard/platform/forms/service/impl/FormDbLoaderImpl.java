/*
 * Stand-in of the course-management server's loader of metadata forms.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.service.FormAssociationDbLoader;
import blackboard.platform.forms.service.FormDbLoader;

import java.util.ArrayList;
import java.util.List;

public class FormDbLoaderImpl extends NewBaseDbLoader<Form> implements FormDbLoader
{
  public List<Form> loadAvailableByEntityDataType(DataType entityDataType) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(FormDbMap.MAP);
    query.addWhere("entityDataType", entityDataType.getName());
    query.addWhere("isSystemAvailable", Boolean.TRUE);
    query.addOrderBy("title");
    return loadList(query, null);
  }

  public List<Form> loadAvailableWORestrictionsByEntityDataType(DataType entityDataType) throws PersistenceException
  {
    FormAssociationDbLoader associations = FormAssociationDbLoader.Default.getInstance();
    List<Form> result = new ArrayList<Form>();
    for (Form form : loadAvailableByEntityDataType(entityDataType))
    {
      if (associations.loadByFormId(form.getId()).isEmpty())
      {
        result.add(form);
      }
    }
    return result;
  }
}

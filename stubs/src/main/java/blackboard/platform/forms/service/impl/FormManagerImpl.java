/*
 * Stand-in of the course-management server's manager of metadata forms.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.service.FormDbLoader;
import blackboard.platform.forms.service.FormManager;
import blackboard.platform.query.Criteria;

import java.util.List;

public class FormManagerImpl implements FormManager
{
  public List<Form> loadAvailableForms(DataType entityDataType) throws PersistenceException, KeyNotFoundException
  {
    return FormDbLoader.Default.getInstance().loadAvailableByEntityDataType(entityDataType);
  }

  public List<Form> loadAvailableFormsByEntityId(String entityId) throws PersistenceException, KeyNotFoundException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(FormDbMap.MAP, "f");
    query.setSingleObject(true);
    SimpleJoinQuery.Join join =
        query.addJoin(SimpleJoinQuery.JoinType.Inner, FormAssociationDbMap.MAP, "a", "formId", "id", false);
    Criteria criteria = join.getCriteria();
    criteria.add(criteria.createBuilder("a").equal("entityId", entityId));
    criteria.add(criteria.createBuilder("f").equal("isSystemAvailable", Boolean.TRUE));
    query.run();
    return query.getResults();
  }
}

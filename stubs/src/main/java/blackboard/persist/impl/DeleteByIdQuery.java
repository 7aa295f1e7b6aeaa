/*
 * Stand-in of the course-management server's delete of the rows whose Id property has the given value.
 */
package blackboard.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;

public class DeleteByIdQuery extends DeleteQuery
{
  public DeleteByIdQuery(DbObjectMap map, String strName, Id id)
  {
    super(map);
    addWhere(strName, id);
  }
}

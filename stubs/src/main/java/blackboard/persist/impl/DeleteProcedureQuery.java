/*
 * Stand-in of the course-management server's delete by parameters: each parameter names a mapped
 * property; the rows whose columns hold all the given values are deleted.
 */
package blackboard.persist.impl;

import blackboard.persist.impl.mapping.DbObjectMap;

public class DeleteProcedureQuery extends DeleteQuery
{
  public DeleteProcedureQuery(DbObjectMap map)
  {
    super(map);
  }

  public void addParameter(String strName, Object value)
  {
    addWhere(strName, value);
  }
}

/*
 * Stand-in of the course-management server's delete by property values (addWhere).
 */
package blackboard.persist.impl;

import blackboard.persist.impl.mapping.DbObjectMap;

public class SimpleDeleteQuery extends DeleteQuery
{
  public SimpleDeleteQuery(DbObjectMap map)
  {
    super(map);
  }
}

/*
 * Stand-in of the course-management server's loader of navigation items: reads navigation_item.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.NavigationItem;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.NavigationItemDbLoader;

import java.util.List;

public class NavigationItemDbLoaderImpl extends NewBaseDbLoader<NavigationItem> implements NavigationItemDbLoader
{
  public List<NavigationItem> loadByFamily(String family) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
    query.addWhere("Family", family);
    query.addOrderBy("Label");
    return loadList(query, null);
  }
}

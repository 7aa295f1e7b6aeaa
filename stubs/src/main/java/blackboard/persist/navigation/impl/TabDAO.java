/*
 * Stand-in of the course-management server's data access object of portal tabs (table tab).
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.Tab;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.SimpleSelectQuery;

public class TabDAO
{
  private static final TabDAO INSTANCE = new TabDAO();

  public static TabDAO get()
  {
    return INSTANCE;
  }

  /** The tab that shows the navigation item: the tab of the same internal handle. */
  public Tab loadByNavigationItem(String internalHandle) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TabDbMap.MAP);
    query.addWhere("InternalHandle", internalHandle);
    query.run();
    Tab tab = (Tab) query.getResult();
    if (tab == null)
    {
      throw new KeyNotFoundException("No tab " + internalHandle);
    }
    return tab;
  }
}

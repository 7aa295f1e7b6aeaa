/*
 * Stand-in of the course-management server's loader of navigation items (table navigation_item).
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.NavigationItem;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.util.List;

public interface NavigationItemDbLoader extends Loader
{
  String TYPE = "NavigationItemDbLoader";
  DbLoaderFactory<NavigationItemDbLoader> Default = DbLoaderFactory.newInstance(NavigationItemDbLoader.class, TYPE);

  /** The items of the family, by label. */
  List<NavigationItem> loadByFamily(String family) throws PersistenceException;
}

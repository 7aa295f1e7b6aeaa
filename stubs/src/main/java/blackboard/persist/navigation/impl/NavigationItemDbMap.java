/*
 * Stand-in of the course-management server's map of NavigationItem to table navigation_item.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.NavigationItem;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class NavigationItemDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(NavigationItem.class, "navigation_item");

  static
  {
    MAP.addMapping(new IdMapping("id", NavigationItem.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new StringMapping("InternalHandle", "internal_handle", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Label", "label", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("Description", "description", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("Family", "family", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Application", "application", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Href", "href", Use.INPUT, Use.INPUT, false));
  }
}

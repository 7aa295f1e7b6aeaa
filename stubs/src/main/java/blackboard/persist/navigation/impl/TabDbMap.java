/*
 * Stand-in of the course-management server's map of Tab to table tab.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.Tab;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class TabDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(Tab.class, "tab");

  static
  {
    MAP.addMapping(new IdMapping("id", Tab.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new StringMapping("InternalHandle", "internal_handle", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Label", "label", Use.INPUT, Use.INPUT, false, true));
  }
}

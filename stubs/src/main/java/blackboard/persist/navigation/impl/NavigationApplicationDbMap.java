/*
 * Stand-in of the course-management server's map of NavigationApplication to table application.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.NavigationApplication;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.IntegerMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class NavigationApplicationDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(NavigationApplication.class, "application");

  static
  {
    MAP.addMapping(new IdMapping("id", NavigationApplication.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new StringMapping("Application", "application", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Label", "label", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new StringMapping("Name", "name", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new IntegerMapping("EnabledMask", "enabled_mask", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new BooleanMapping("RequiresSsl", "ssl_ind", Use.INPUT, Use.INPUT, false));
  }
}

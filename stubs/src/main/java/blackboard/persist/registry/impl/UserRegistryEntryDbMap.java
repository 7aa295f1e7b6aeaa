/*
 * Stand-in of the course-management server's map of UserRegistryEntry to table user_registry.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.UserRegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping.Use;
import blackboard.persist.impl.mapping.StringMapping;

public class UserRegistryEntryDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(UserRegistryEntry.class, "user_registry");

  static
  {
    MAP.addMapping(new IdMapping("id", UserRegistryEntry.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new IdMapping("UserId", User.DATA_TYPE, "users_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Key", "registry_key", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new StringMapping("Value", "registry_value", Use.INPUT, Use.INPUT, false, true));
  }
}

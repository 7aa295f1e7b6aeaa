/*
 * Stand-in of the course-management server's user registry (table user_registry).
 */
package blackboard.data.registry;

import blackboard.persist.Id;
import blackboard.persist.registry.impl.RegistryStore;
import blackboard.persist.registry.impl.UserRegistryEntryDbMap;

public class UserRegistryUtil
{
  /** The value of the user's key; the default when there is none (or it is empty). */
  public static String getString(Id userId, String key, String defaultValue)
  {
    UserRegistryEntry entry = (UserRegistryEntry) RegistryStore.load(UserRegistryEntryDbMap.MAP, "UserId", userId, key);
    return entry == null || entry.getValue() == null ? defaultValue : entry.getValue();
  }

  public static void setString(Id userId, String key, String value)
  {
    UserRegistryEntry entry = (UserRegistryEntry) RegistryStore.load(UserRegistryEntryDbMap.MAP, "UserId", userId, key);
    if (entry == null)
    {
      entry = new UserRegistryEntry(key, value);
      entry.setUserId(userId);
    }
    entry.setValue(value);
    RegistryStore.store(UserRegistryEntryDbMap.MAP, entry);
  }
}

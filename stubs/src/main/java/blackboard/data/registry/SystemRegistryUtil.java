/*
 * Stand-in of the course-management server's system registry (table system_registry).
 */
package blackboard.data.registry;

import blackboard.persist.registry.impl.RegistryDbMaps;
import blackboard.persist.registry.impl.RegistryRow;
import blackboard.persist.registry.impl.RegistryStore;

public class SystemRegistryUtil
{
  /** The value of the key; the default when there is none (or it is empty). */
  public static String getString(String key, String defaultValue)
  {
    RegistryRow row = (RegistryRow) RegistryStore.load(RegistryDbMaps.SYSTEM_MAP, null, null, key);
    return row == null || row.getValue() == null ? defaultValue : row.getValue();
  }

  public static void setString(String key, String value)
  {
    RegistryRow row = (RegistryRow) RegistryStore.load(RegistryDbMaps.SYSTEM_MAP, null, null, key);
    if (row == null)
    {
      row = new RegistryRow();
      row.setKey(key);
    }
    row.setValue(value);
    RegistryStore.store(RegistryDbMaps.SYSTEM_MAP, row);
  }

  public static boolean getBoolean(String key, boolean defaultValue)
  {
    String value = getString(key, null);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public static void setBoolean(String key, boolean value)
  {
    setString(key, String.valueOf(value));
  }
}

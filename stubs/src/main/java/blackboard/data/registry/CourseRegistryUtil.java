/*
 * Stand-in of the course-management server's course registry (table course_registry).
 */
package blackboard.data.registry;

import blackboard.persist.Id;
import blackboard.persist.registry.impl.RegistryDbMaps;
import blackboard.persist.registry.impl.RegistryRow;
import blackboard.persist.registry.impl.RegistryStore;

public class CourseRegistryUtil
{
  /** The value of the course's key; the default when there is none (or it is empty). */
  public static String getString(Id courseId, String key, String defaultValue)
  {
    RegistryRow row = (RegistryRow) RegistryStore.load(RegistryDbMaps.COURSE_MAP, "OwnerId", courseId, key);
    return row == null || row.getValue() == null ? defaultValue : row.getValue();
  }

  public static void setString(Id courseId, String key, String value)
  {
    RegistryRow row = (RegistryRow) RegistryStore.load(RegistryDbMaps.COURSE_MAP, "OwnerId", courseId, key);
    if (row == null)
    {
      row = new RegistryRow();
      row.setOwnerId(courseId);
      row.setKey(key);
    }
    row.setValue(value);
    RegistryStore.store(RegistryDbMaps.COURSE_MAP, row);
  }
}

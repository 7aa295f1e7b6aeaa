/*
 * Stand-in of the course-management server's course map helper: availability of course items.
 */
package blackboard.data.coursemap.impl;

import blackboard.data.content.StaffInfo;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.StaffInfoDbLoader;

import java.util.Map;

public class MapItemUtil
{
  private MapItemUtil()
  {
  }

  /**
   * An entry is available when it and all the folders above it are available.
   *
   * @param cache availability of folders already looked at, by Id (filled by this method)
   */
  public static boolean isStaffInfoAvailable(StaffInfo staffInfo, Map<Id, Boolean> cache) throws PersistenceException
  {
    if (!staffInfo.getIsAvailable())
    {
      return false;
    }
    Id parentId = staffInfo.getParentId();
    if (!Id.isValid(parentId))
    {
      return true;
    }
    Boolean parentAvailable = cache.get(parentId);
    if (parentAvailable == null)
    {
      parentAvailable = isStaffInfoAvailable(StaffInfoDbLoader.Default.getInstance().loadById(parentId), cache);
      cache.put(parentId, parentAvailable);
    }
    return parentAvailable;
  }
}

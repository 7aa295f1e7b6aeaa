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
  /** Available when the entry and all folders above it are; cache holds folders already looked at. */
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

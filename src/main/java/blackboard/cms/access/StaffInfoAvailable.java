/*
 * Decides staff information availability by passing the item and a fresh empty map to MapItemUtil
 * on each call, and reports the staff information navigation type as its application name.
 */
package blackboard.cms.access;

import blackboard.data.content.StaffInfo;
import blackboard.data.coursemap.impl.MapItemUtil;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.HashMap;

/**
 * Staff Information item availability info.
 */
public class StaffInfoAvailable extends ObjectAvailableImpl {

	private final StaffInfo _staffInfo;
	
	public StaffInfoAvailable( Id objId, Id userId ) throws PersistenceException {
		super( objId, userId );
		_staffInfo = ( StaffInfo )objId.loadObject();
	}

	@Override
	public boolean isAvailable() {    
	    try {
	      return MapItemUtil.isStaffInfoAvailable(_staffInfo, new HashMap<>());
	    } catch (PersistenceException e) {
	      return false;
	    }
	}	
	
	@Override
  public String getAppName() {
    return CourseNavigationApplicationType.STAFF_INFO.getApplicationString();
  }
}

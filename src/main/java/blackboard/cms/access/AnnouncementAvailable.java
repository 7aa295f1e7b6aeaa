/*
 * Decides whether an announcement is available by loading it once at construction and passing it
 * to AnnouncementUtil; the reported application name is the announcements navigation type.
 */
package blackboard.cms.access;

import blackboard.data.announcement.Announcement;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.announcement.AnnouncementUtil;

/**
 * Provides the availability info for an Announcement
 * 
 */
public class AnnouncementAvailable extends ObjectAvailableImpl {
	
	private final Announcement _announcement;

	public AnnouncementAvailable( Id objId, Id userId ) throws PersistenceException {
		super( objId, userId );
		// Loaded once here, so each isAvailable call reuses the same announcement object.
		_announcement = (Announcement) objId.loadObject();
	}

	@Override
	public boolean isAvailable() {
		return AnnouncementUtil.isAnnouncementAvailable( _announcement );
	}
	
	@Override
	public String getAppName() {
    return CourseNavigationApplicationType.ANNNOUNCEMENTS.getApplicationString();
  }
}

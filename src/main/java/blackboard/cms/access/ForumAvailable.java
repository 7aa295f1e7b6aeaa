/*
 * Treats a forum as available when it lies within its date restrictions and is enabled, reading
 * the enabled flag from its status.
 */
package blackboard.cms.access;

import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumStatus;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

/**
 * Forum availability info.
 * 
 */
public class ForumAvailable extends ObjectAvailableImpl {
	
	private final Forum _forum;
	
	public ForumAvailable( Id objId, Id userId ) throws PersistenceException {
		super( objId, userId );
		_forum = (Forum) objId.loadObject();
	}

	@Override
	public boolean isAvailable() {
		ForumStatus forumStatus = _forum.getStatus();
		// default to true if status is null
		boolean isEnabled = ( forumStatus != null ) ? ( "Y".equals( forumStatus.getIsEnabled() ) ) : true;
		return _forum.getIsAvailableWithinDateRestrictions() && isEnabled;
	}
	
	@Override
	public String getAppName() {
    return CourseNavigationApplicationType.DISCUSSION_BOARD.getApplicationString();
  }
}

package blackboard.cms.events;

import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.platform.user.event.UserLifecycleEvent;
import blackboard.platform.user.event.UserLifecycleEventListener;
import blackboard.platform.user.event.UserLifecycleEventProperty;

import java.util.List;

/**
 * Registered as a listener on the UserLifecycleEvent.
 * When a user update changes the username, the user's directory
 * in the content system is updated accordingly.
 * 
 */

public class UserRenameEventListener implements UserLifecycleEventListener {

	/**
	 * Returns true without doing anything for events other than updates, and for updates that
	 * leave the username unchanged. Otherwise it returns the result of the directory update.
	 */
	public boolean processUserEvent(UserLifecycleEvent event) throws Exception
	{
		//right now, this is only useful for post-update
		if (UserLifecycleEvent.EventType.UPDATE != event.getEventType())
		{
			return true;
		}

		//if we are updating the username, we have some work to do
		UserLifecycleEventProperty usernameProperty = getUsernameProperty(event);
		if (null == usernameProperty)
		{
			return true;
		}

		// Both the old and the new username are passed, so the existing directory can be found and
		// renamed.
		return BridelinUserDir.updateUserDirectory(event.getUserId(), usernameProperty.getOldValue(), usernameProperty.getNewValue());
	}
	
	private UserLifecycleEventProperty getUsernameProperty(UserLifecycleEvent event)
	{
		List<UserLifecycleEventProperty> properties = event.getProperties();
		for(UserLifecycleEventProperty property : properties)
		{
			// The match is exact and case-sensitive, and the first matching property wins.
			if ("UserName".equals(property.getProperty()))
			{
				return property;
			}
		}
		
		return null;
	}
}

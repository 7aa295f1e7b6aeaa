/*
 * Reacts to user lifecycle events: when a user is deleted, it converts the user's Id to a
 * principal ID and passes it to PrincipalManager.cleanupUser; other event types do nothing.
 */
package blackboard.cms.bridelin.impl;

import blackboard.persist.Id;
import blackboard.platform.user.event.UserLifecycleEvent;
import blackboard.platform.user.event.UserLifecycleEventListener;

import com.bridelin.security.api.PrincipalManager;

/**
 * Cleans up the bridelin principal of a user when the user is deleted.
 */
public class BridelinUserDeleteEventListenerImpl implements UserLifecycleEventListener {

    public boolean processUserEvent(UserLifecycleEvent event) throws Exception {
        if (event.getEventType() == UserLifecycleEvent.EventType.DELETE)
        {
            Id userId = event.getUserId();
            String principalId = BlackboardUser.bbUserIdToBridelinPrincipalID(userId);
            // When the conversion yields null, cleanup is skipped.
            if (principalId != null)
            {
                PrincipalManager.cleanupUser(principalId, false);
                return true;
            }
        }
        
        // The method returns true for every event, whether or not cleanup ran.
        return true;
    }
}

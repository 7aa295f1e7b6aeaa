/*
 * Shared base for the statistics listeners. It marks all of them as asynchronous and fills the
 * common fields of a StatisticsEntry from the event: location, timestamp, acting user, entry id
 * and, for some entry types, ticket data. It then saves the entry through CMSStatisticsFactory.
 * Subclasses call the Context-first overload, which overrides the security manager around the work
 * and restores it afterwards.
 */
package blackboard.cms.events.statistics;

import blackboard.cms.events.FileSystemEntryListener;
import blackboard.cms.statistics.StatisticsEntry;
import blackboard.cms.statistics.TicketStatisticsEntry;
import blackboard.cms.statistics.service.CMSStatisticsFactory;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.user.UserDbLoader;

import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.storageServer.api.FileSystemEntryEvent;

import java.util.Calendar;
import java.util.Properties;

/**
 * Base listener class for all CMS statistics listeners to extend.
 *
 */
public abstract class FileSystemEntryStatisticsListener extends FileSystemEntryListener
{
  @Override
  public boolean isAsynchronous()
  {
    return true;
  }

  public void process(StatisticsEntry entry, FileSystemEntryEvent p_event, Context p_context) throws Exception
  {
    // Type independent properties
    entry.setLocation(p_event.getFileSystemEntryName());

    Calendar cal = Calendar.getInstance();
    // The event date is copied by its epoch milliseconds into a Calendar created in the default
    // time zone and locale.
    cal.setTimeInMillis(p_event.getEventDate().getTime());
    entry.setTimestamp(cal);

    // Attempt to get the user related to the event
    User theUser = null;

    // Try to fetch user out of persistence, but maybe the user has been deleted
    try
    {
      // The event's principal ID is converted to a user id and loaded. Only KeyNotFoundException
      // is swallowed, leaving theUser null so the guest user is used below. Any other exception
      // propagates.
      theUser = UserDbLoader.Default.getInstance().loadById(
          BlackboardUser.bridelinUserPrincipalIDToId(p_event.getEventUserPrincipalID()));
    }
    catch (KeyNotFoundException knf)
    { /* Checked below */
    }

    // Attempt to substitute guest if user can't be found
    if (theUser == null)
      theUser = UserDbLoader.Default.getInstance().loadGuestUser();

    // Specific entry info
    switch (entry.getType())
    {
      // Ticket data is recorded only for these three entry types. The cast below relies on entries
      // of these types being TicketStatisticsEntry instances.
      case FILE_ACCESS:
      case FILE_OPERATION:
      case METADATA_CHANGE:
        if (p_context == null)
          break;
        Properties props = p_context.getProperties();
        if (props == null)
          break;
        // The ticket key is stored on the entry as the pass id. The ticket is then looked up by
        // that key so its principal ID can also be stored.
        if (props.containsKey("Bridelin.Ticket.TicketKey"))
        {
          TicketStatisticsEntry tEntry = (TicketStatisticsEntry) entry;

          tEntry.setPassId(props.getProperty("Bridelin.Ticket.TicketKey"));
          BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
          Ticket l_ticket = l_xyCoreInstance.findTicketByTicketKey(props.getProperty("Bridelin.Ticket.TicketKey"));
          tEntry.setPassPrincipalId(l_ticket.getPrincipalID());
        }
        break;

      default:
        break;
    }

    entry.setBridelinId(p_event.getEntryID());

    // The entry is saved against the resolved user, which is the guest user when the event's user
    // could not be loaded.
    CMSStatisticsFactory.getInstance().save(entry, theUser);
  }

  public void process(Context p_context, StatisticsEntry entry, FileSystemEntryEvent p_event) throws Exception
  {
    try
    {
      // The finally block restores the security manager even when the lookup or save throws. The
      // exception itself still reaches the caller.
      BridelinContextUtil.overrideSecurityManager(p_context);

      process(entry, p_event, p_context);
    }
    finally
    {
      BridelinContextUtil.restoreSecurityManager(p_context);
    }
  }
}

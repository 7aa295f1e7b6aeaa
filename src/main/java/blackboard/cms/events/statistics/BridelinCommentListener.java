/*
 * Turns comment add and remove events on storage entries into CommentEntry statistics records. It
 * does so only while the listener is active and the statistics feature is available. The record
 * goes to the inherited context-wrapping process method, and anything thrown there is logged here.
 */
package blackboard.cms.events.statistics;

import blackboard.cms.statistics.CommentEntry;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ExceptionUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.CommentEvent;
import com.bridelin.storageServer.api.CommentListener;
import com.bridelin.storageServer.api.VetoEventException;

public class BridelinCommentListener extends FileSystemEntryStatisticsListener implements CommentListener
{
  public void commentsChanged(Context p_context, CommentEvent p_event) throws Exception, VetoEventException
  {
    if (!isActive())
      return;

    if (!ContentSystemSettings.Feature.Statistics.isAvailable())
      return;

    CommentEntry entry = new CommentEntry();

    entry.setText(p_event.getComment().getCommentText());

    // Action 0 maps to REMOVE and 1 maps to ADD. Any other action value leaves the operation type
    // unset, yet the entry is still processed and saved.
    switch (p_event.getAction())
    {
      case 0:
        entry.setOperationType(CommentEntry.OperationType.REMOVE);
        break;

      case 1:
        entry.setOperationType(CommentEntry.OperationType.ADD);
        break;

      default:
        break;
    }

    try
    {
      // This is the wrapping overload, so saving runs with the security manager overridden and
      // then restored.
      process(p_context, entry, p_event);
    }
    catch (Throwable t)
    {
      LogServiceFactory.getInstance().logError("Comment event logging failed", t);

      ExceptionUtil.checkForThreadDeath(t);
    }
  }

  @Override
  public boolean isDefaultEnabled()
  {
    return true;
  }

  @Override
  public String getRegistryKey()
  {
    return "bb.listener.comments";
  }
}

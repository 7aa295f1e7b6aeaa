/*
 * Records each read of a storage entry as a FileAccessEntry statistics record while the listener
 * is active and statistics are available. Errors from saving are logged.
 */
package blackboard.cms.events.statistics;

import blackboard.cms.statistics.FileAccessEntry;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ExceptionUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntryReadEvent;
import com.bridelin.storageServer.api.FileSystemEntryReadListener;

public class FileAccessListener extends FileSystemEntryStatisticsListener implements FileSystemEntryReadListener
{
  public void fileSystemEntryRead(Context p_context, FileSystemEntryReadEvent p_event) throws Exception
  {
    if (!isActive())
      return;

    if (!ContentSystemSettings.Feature.Statistics.isAvailable())
      return;

    // No event-specific fields are set here. Location, timestamp, user, entry id and any ticket
    // key come from the base class process method.
    FileAccessEntry entry = new FileAccessEntry();

    try
    {
      process(p_context, entry, p_event);
    }
    catch (Throwable t)
    {
      LogServiceFactory.getInstance().logError("File access event logging failed", t);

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
    return "bb.listener.fileaccess";
  }
}

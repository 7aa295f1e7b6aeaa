/*
 * Records metadata property additions and changes on storage entries as MetadataChangeEntry
 * statistics records. Each record carries the property name and value, and is written only while
 * the listener is active and statistics are available. Both handlers build the entry the same way
 * and save it through the base class's context-wrapping process. They differ only in the message
 * logged on failure.
 */
package blackboard.cms.events.statistics;

import blackboard.cms.statistics.MetadataChangeEntry;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ExceptionUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntryPropertyAddedEvent;
import com.bridelin.storageServer.api.FileSystemEntryPropertyAddedListener;
import com.bridelin.storageServer.api.FileSystemEntryPropertyChangedEvent;
import com.bridelin.storageServer.api.FileSystemEntryPropertyChangedListener;

public class MetadataListener extends FileSystemEntryStatisticsListener implements FileSystemEntryPropertyAddedListener,
FileSystemEntryPropertyChangedListener
{
  public void fileSystemEntryPropertyAdded(Context p_context, FileSystemEntryPropertyAddedEvent p_event) throws Exception
  {
    if (!isActive())
      return;

    if (!ContentSystemSettings.Feature.Statistics.isAvailable())
      return;

    MetadataChangeEntry entry = new MetadataChangeEntry();

    // Only the name and value from the event are recorded. The base class adds location, time,
    // user, id and any ticket key.
    entry.setName(p_event.getPropertyName());
    entry.setValue(p_event.getPropertyValue());

    try
    {
      process(p_context, entry, p_event);
    }
    catch (Throwable t)
    {
      LogServiceFactory.getInstance().logError("Metadata add event logging failed", t);

      ExceptionUtil.checkForThreadDeath(t);
    }
  }

  public void fileSystemEntryPropertyChanged(Context p_context, FileSystemEntryPropertyChangedEvent p_event) throws Exception
  {
    if (!isActive())
      return;

    if (!ContentSystemSettings.Feature.Statistics.isAvailable())
      return;

    MetadataChangeEntry entry = new MetadataChangeEntry();

    // A changed property is recorded exactly like an added one, with its value taken from the
    // event. Nothing in the record tells the two apart.
    entry.setName(p_event.getPropertyName());
    entry.setValue(p_event.getPropertyValue());

    try
    {
      process(p_context, entry, p_event);
    }
    catch (Throwable t)
    {
      LogServiceFactory.getInstance().logError("Metadata update event logging failed", t);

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
    return "bb.listener.metadata";
  }
}

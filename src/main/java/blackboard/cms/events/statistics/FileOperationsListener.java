/*
 * Maps create, change, copy, delete and move events on storage entries to FileOperationEntry
 * records with an operation type, then saves them through the base class. Copy and move also
 * record the destination. Copy additionally looks up the copied entry to store its id. Delete
 * picks its type from the recycle bin state of the path.
 */
package blackboard.cms.events.statistics;

import blackboard.cms.recyclebin.RecycleBinManager;
import blackboard.cms.statistics.FileOperationEntry;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ExceptionUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemEntryChangedEvent;
import com.bridelin.storageServer.api.FileSystemEntryChangedListener;
import com.bridelin.storageServer.api.FileSystemEntryCopiedEvent;
import com.bridelin.storageServer.api.FileSystemEntryCopiedListener;
import com.bridelin.storageServer.api.FileSystemEntryCreatedEvent;
import com.bridelin.storageServer.api.FileSystemEntryCreatedListener;
import com.bridelin.storageServer.api.FileSystemEntryDeletedEvent;
import com.bridelin.storageServer.api.FileSystemEntryDeletedListener;
import com.bridelin.storageServer.api.FileSystemEntryMovedEvent;
import com.bridelin.storageServer.api.FileSystemEntryMovedListener;

public class FileOperationsListener extends FileSystemEntryStatisticsListener implements FileSystemEntryCreatedListener,
                                                                                        FileSystemEntryChangedListener,
                                                                                        FileSystemEntryCopiedListener,
                                                                                        FileSystemEntryDeletedListener,
                                                                                        FileSystemEntryMovedListener
{
  public void fileSystemEntryCreated(Context p_context, FileSystemEntryCreatedEvent p_event) throws Exception
  {
    if (!isActive())
      return;

    if (!ContentSystemSettings.Feature.Statistics.isAvailable())
      return;

    FileOperationEntry entry = new FileOperationEntry();

    // A creation is recorded as ADD. A changed entry is recorded as OVERWRITE below.
    entry.setOperationType(FileOperationEntry.OperationType.ADD);

    try
    {
      process(p_context, entry, p_event);
    }
    catch (Throwable t)
    {
      LogServiceFactory.getInstance().logError("File create event logging failed", t);

      ExceptionUtil.checkForThreadDeath(t);
    }
  }

  public void fileSystemEntryChanged(Context p_context, FileSystemEntryChangedEvent p_event) throws Exception
  {
    if (!isActive())
      return;

    if (!ContentSystemSettings.Feature.Statistics.isAvailable())
      return;

    FileOperationEntry entry = new FileOperationEntry();

    entry.setOperationType(FileOperationEntry.OperationType.OVERWRITE);

    try
    {
      process(p_context, entry, p_event);
    }
    catch (Throwable t)
    {
      LogServiceFactory.getInstance().logError("File changed event logging failed", t);

      ExceptionUtil.checkForThreadDeath(t);
    }
  }

  public void fileSystemEntryCopied(Context p_context, FileSystemEntryCopiedEvent p_event) throws Exception
  {
    if (!isActive())
      return;

    if (!ContentSystemSettings.Feature.Statistics.isAvailable())
      return;

    FileOperationEntry entry = new FileOperationEntry();

    entry.setOperationType(FileOperationEntry.OperationType.COPY);
    // The target path is recorded before the lookup. If the lookup throws, or returns null and
    // getEntryID fails, the catch logs it and no record is saved.
    entry.setNewLocation(p_event.getTargetPath());

    try
    {
      FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(p_event.getTargetPath(), p_context);
      // This stores the id of the new copy. The base process still sets the main id from the
      // event.
      entry.setNewBridelinId(fse.getEntryID());

      process(p_context, entry, p_event);
    }
    catch (Throwable t)
    {
      LogServiceFactory.getInstance().logError("File copied event logging failed", t);

      ExceptionUtil.checkForThreadDeath(t);
    }
  }

  public void fileSystemEntryDeleted(Context p_context, FileSystemEntryDeletedEvent p_event) throws Exception
  {
    if (!isActive())
      return;

    if (!ContentSystemSettings.Feature.Statistics.isAvailable())
      return;

    FileOperationEntry entry = new FileOperationEntry();

    // If the recycle bin is enabled for this path, deleting the recycle bin directory counts as
    // REMOVE and any other deletion counts as RECYCLE. Otherwise the deletion is recorded as
    // DELETE.
    if (RecycleBinManager.Default.getInstance().isRecycleBinEnabled(p_event.getFileSystemEntryName()))
    {
      // If the object is in the recycle bin directory itself
      if (RecycleBinManager.Default.getInstance().isRecycleBinDirectory(p_event.getFileSystemEntryName()))
        entry.setOperationType(FileOperationEntry.OperationType.REMOVE);
      // The object is being sent to the recycle bin rather than the standard deletion from the Bridelin repository/OS
      else
        entry.setOperationType(FileOperationEntry.OperationType.RECYCLE);
    }
    else
      entry.setOperationType(FileOperationEntry.OperationType.DELETE);

    try
    {
      // This calls the three-argument process overload directly. Unlike the other handlers, the
      // security manager is not overridden around the save.
      process(entry, p_event, p_context);
    }
    catch (Throwable t)
    {
      LogServiceFactory.getInstance().logError("File deleted event logging failed", t);

      ExceptionUtil.checkForThreadDeath(t);
    }
  }

  public void fileSystemEntryMoved(Context p_context, FileSystemEntryMovedEvent p_event) throws Exception
  {
    if (!isActive())
      return;

    if (!ContentSystemSettings.Feature.Statistics.isAvailable())
      return;

    FileOperationEntry entry = new FileOperationEntry();

    entry.setOperationType(FileOperationEntry.OperationType.MOVE);
    // The destination is taken from getToName. The original location is filled in by process from
    // the event's entry name.
    entry.setNewLocation(p_event.getToName());

    // There is no try/catch and no security manager override here, so any exception from saving
    // propagates to the caller of this handler.
    process(entry, p_event, p_context);
  }

  @Override
  public boolean isDefaultEnabled()
  {
    return true;
  }

  @Override
  public String getRegistryKey()
  {
    return "bb.listener.fileoperations";
  }
}

/*
 * Records ACL changes on storage entries as PermissionsModificationEntry statistics records, while
 * the listener is active and statistics are available. The entry is filled from the event and
 * saved through the base class's context-wrapping process. Errors are logged.
 */
package blackboard.cms.events.statistics;

import blackboard.cms.statistics.PermissionsModificationEntry;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ExceptionUtil;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntryACLChangedEvent;
import com.bridelin.storageServer.api.FileSystemEntryACLChangedListener;
import com.bridelin.storageServer.api.VetoEventException;

public class PermissionsListener extends FileSystemEntryStatisticsListener implements FileSystemEntryACLChangedListener
{
  public void fileSystemEntryACLChanged(Context p_context, FileSystemEntryACLChangedEvent p_event) throws Exception,
      VetoEventException
  {
    if (!isActive())
      return;

    if (!ContentSystemSettings.Feature.Statistics.isAvailable())
      return;

    PermissionsModificationEntry entry = new PermissionsModificationEntry();

    // This records the principal whose access control entry changed.
    entry.setPrincipalId(p_event.getACLPrincipalID());
    // The new and old values of the deleteable, permissionable, readable and writeable flags are
    // all copied, so the saved record holds both states of the change.
    entry.setNewDeleteable(p_event.getNewDeleteable());
    entry.setNewPermissionable(p_event.getNewPermissionable());
    entry.setNewReadable(p_event.getNewReadable());
    entry.setNewWriteable(p_event.getNewWriteable());
    entry.setOldDeleteable(p_event.getOldDeleteable());
    entry.setOldPermissionable(p_event.getOldPermissionable());
    entry.setOldReadable(p_event.getOldReadable());
    entry.setOldWriteable(p_event.getOldWriteable());

    try
    {
      process(p_context, entry, p_event);
    }
    catch (Throwable t)
    {
      LogServiceFactory.getInstance().logError("Permission event logging failed", t);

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
    return "bb.listener.permissions";
  }
}

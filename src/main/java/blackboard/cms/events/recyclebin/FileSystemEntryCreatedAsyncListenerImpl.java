/*
 * When a storage entry is created whose name contains the configured recycle bin name, this
 * listener finds that entry as a directory under an overridden security manager. It grants
 * AUTHENTICATED@PUBLIC read-only access and sets a quota chosen by which top-level area prefix the
 * directory name starts with. The work is committed on the event's own context. If anything fails,
 * or the entry is not a directory, the context is rolled back instead. The security manager is
 * restored in the finally block in every case that reaches the try.
 */
package blackboard.cms.events.recyclebin;

import blackboard.cms.events.FileSystemEntryListener;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinUtil;
import blackboard.cms.bridelin.impl.BridelinData;
import blackboard.platform.contentsystem.service.ContentSystemSettings;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemEntryCreatedEvent;
import com.bridelin.storageServer.api.FileSystemEntryCreatedListener;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;

public class FileSystemEntryCreatedAsyncListenerImpl extends FileSystemEntryListener implements
FileSystemEntryCreatedListener
{
  private static final LogService _logger = LogServiceFactory.getInstance();

  public void fileSystemEntryCreated(Context ctx, FileSystemEntryCreatedEvent fsece) throws Exception, VetoEventException
  {
    if(!isActive())
      return;

    // A substring test, so any created entry whose full name contains the recycle bin name
    // matches, at any depth. All other creations return without touching the context.
    if(fsece.getFileSystemEntryName().contains(ContentSystemSettings.Docstore.getRecycleBinName()))
    {
      _logger.logInfo("Creating Recycle Bin for " + fsece.getFileSystemEntryName());
      // The finally block reads this flag. It becomes true only after commitContext returns, so a
      // commit that throws still leads to a rollback.
      boolean contextCommitSucceed = false;
      try
      {
        BridelinContextUtil.overrideSecurityManager(ctx);
        FileSystemEntry f = FileSystem.findEntry(BridelinContextUtil.getVirtualServer(), fsece.getFileSystemEntryName(), true, ctx);
        // The instanceof test also rejects null. A missing or non-directory entry falls through to
        // the finally block, where the uncommitted context is rolled back.
        if(f != null && f instanceof FileSystemDirectory)
        {
          FileSystemDirectory d = (FileSystemDirectory)f;

          //Add AUTHENTICATED@PUBLIC read-only access
          AccessControlEntry ace = d.getAccessControlEntry("AUTHENTICATED@PUBLIC");
          // Only r is true; w, dl and p are false. They are passed to setAccessControlEntry in
          // that order.
          Boolean r = Boolean.TRUE;
          Boolean w = Boolean.FALSE;
          Boolean dl = Boolean.FALSE;
          Boolean p = Boolean.FALSE;
          _logger.logInfo("Giving read privileges to principalId: " + ace.getPrincipalID());
          ace.setAccessControlEntry(r, w, dl, p);

          // If the name matches none of the prefixes, this empty string reaches Long.valueOf. That
          // throws NumberFormatException, which the catch logs, and the context is then rolled
          // back.
          String defaultQuota = "";
          // Prefixes are tested in this order and the first match wins. A name matching two
          // prefixes gets the earlier one's quota.
          if (d.getName().startsWith(BridelinData.Users.getTLDName()))
            defaultQuota = ContentSystemSettings.RecycleBin.User.getDefaultQuota();
          else if (d.getName().startsWith(BridelinData.Courses.getTLDName()))
            defaultQuota = ContentSystemSettings.RecycleBin.Course.getDefaultQuota();
          else if (d.getName().startsWith(BridelinData.Orgs.getTLDName()))
            defaultQuota = ContentSystemSettings.RecycleBin.Organization.getDefaultQuota();
          else if (d.getName().startsWith(BridelinData.Inst.getTLDName()))
            defaultQuota = ContentSystemSettings.RecycleBin.Institution.getDefaultQuota();
          else if (d.getName().startsWith(BridelinData.Library.getTLDName()))
            defaultQuota = ContentSystemSettings.RecycleBin.Library.getDefaultQuota();

          // The setting "-1" is passed through unchanged as the int -1 rather than converted.
          // Every other value is treated as megabytes.
          if (defaultQuota.equals("-1"))
          {
            d.setQuota(Long.valueOf(-1).intValue());
          }
          else
          {
            // The configured value is parsed as a long in MB and converted to bytes by
            // convertByteSize. The result comes back as a String and is parsed again before being
            // set as the quota.
            String quota = BridelinUtil.convertByteSize(Long.valueOf(defaultQuota), BridelinUtil.SizeFormat.MB,
                BridelinUtil.SizeFormat.bytes);
            d.setQuota(Long.valueOf(quota));
          }
          // The commit happens only after both the ACL and the quota changes, so either both are
          // kept or the rollback discards both.
          ctx.commitContext();
          contextCommitSucceed = true;
        }
      }
      catch (Exception ex)
      {
        _logger.logError("Error creating Recycle Bin", ex);
      }
      finally
      {
        if (!contextCommitSucceed)
        {
          try
          {
            // If the commit did not succeed, we roll the context back.
            ctx.rollbackContext();
          } catch (Exception e)
          {
            _logger.logError("Error rolling back Bridelin context", e);
          }
        }
        // This runs after any rollback, so the rollback still executes under the overridden
        // security manager.
        BridelinContextUtil.restoreSecurityManager(ctx);
      }
    }
  }

  @Override
  public boolean isAsynchronous()
  {
    return true;
  }

  @Override
  public boolean isDefaultEnabled()
  {
    return true;
  }

  @Override
  public String getRegistryKey()
  {
    return "bb.listener.filecreated.asynch";
  }
}

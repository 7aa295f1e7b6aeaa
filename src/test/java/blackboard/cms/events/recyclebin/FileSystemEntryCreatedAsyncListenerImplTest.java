/*
 * Checks that switching on the library area's recycle bin leaves a bin folder with the area's
 * default quota and read-only access for logged-in users. The test sets the quota setting and
 * enters a host session as a system administrator. It then turns the bin on and waits for queued
 * activation tasks before it looks at the folder. The finally block switches the bin and its
 * settings back, so later tests see the area as it was.
 */
package blackboard.cms.events.recyclebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHostData;
import blackboard.cms.recyclebin.QueuedActivationOperation;
import blackboard.cms.recyclebin.RecycleBinManager;
import blackboard.platform.contentsystem.service.ContentSystemSettings;

import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;

import org.junit.Test;

public class FileSystemEntryCreatedAsyncListenerImplTest
{
  @Test
  public void newBinIsReadableByLoggedInUsersOnlyAndGetsTheAreaDefaultQuota() throws Exception
  {
    String bin = "/library/" + ContentSystemSettings.Docstore.getRecycleBinName();
    ContentSystemSettings.RecycleBin.Library.setDefaultQuota("3");
    TestHostData.enter(TestHostData.user("libadmin", "SYSTEM_ADMIN"), null);
    try
    {
      RecycleBinManager.Default.getInstance().changeRecycleBinStatus("/library", true);
      // The assertions below run only after the queued activation operations have been processed.
      TestHostData.awaitQueuedTasks(new QueuedActivationOperation().getTypeCode());
      assertTrue(ContentSystemSettings.RecycleBin.Library.isAvailable());

      FileSystemDirectory dir = (FileSystemDirectory) TestHostData.entry(bin);
      // The quota setting "3" is expected as megabytes in bytes: 3 * 1024 * 1024 = 3145728.
      assertEquals(3 * 1024 * 1024, dir.getDirectoryQuota());
      AccessControlEntry ace = dir.getAccessControlEntry("AUTHENTICATED@PUBLIC");
      assertTrue(ace.isReadable());
      // The principal may read but may not write, delete or change permissions.
      assertFalse(ace.isWriteable() || ace.isDeleteable() || ace.isPermissionable());
    }
    finally
    {
      // Settings are restored before the session is left: the shared bin is switched off, the area
      // is marked unavailable and the quota is set back to "-1".
      RecycleBinManager.Default.getInstance().changeSharedRecycleBinStatus("/library", "-1", false);
      ContentSystemSettings.RecycleBin.Library.setIsAvailable(false);
      ContentSystemSettings.RecycleBin.Library.setDefaultQuota("-1");
      TestHostData.leave();
    }
  }
}

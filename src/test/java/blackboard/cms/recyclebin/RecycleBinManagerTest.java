/*
 * Tests RecycleBinManager on the test host's file store. One test enables organisation bins,
 * deletes files into a bin, removes an entry, empties the bin and then disables bins; one checks
 * which paths count as bins; two check how bin quotas follow the megabyte setting for the shared
 * institution and library areas. Tests that change settings or quotas undo them in finally blocks,
 * so later tests start with bins off and quotas at -1.
 */
package blackboard.cms.recyclebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImpl;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemSettings;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.io.ByteArrayInputStream;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class RecycleBinManagerTest
{
  /**
   * Shared manager instance used by every test.
   */
  private static final RecycleBinManager BINS = RecycleBinManager.Default.getInstance();
  /**
   * One megabyte in bytes, 1,048,576; quota settings are given in megabytes and read back in
   * bytes.
   */
  private static final long MB = 1024 * 1024;

  @Test
  public void organisationBinsAreEnabledCatchDeletedFilesAreEmptiedAndDisabled() throws Exception
  {
    User admin = TestHostData.user("binadmin", "SYSTEM_ADMIN");
    Course org = TestHostData.organization("binorg");
    // Runs the test as the system administrator; the leave call in the finally block has to
    // follow.
    TestHostData.enter(admin, null);
    try
    {
      DocumentManagerImpl docs = (DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      // The organisation's home folder; its bin sits directly under it with the configured bin
      // name.
      String home = docs.findOrCreateCourseHomeDirectory(org).getLocation();
      String bin = home + "/" + ContentSystemSettings.Docstore.getRecycleBinName();
      docs.createFolder(home, "week1");
      file(docs, home, "a.txt");
      file(docs, home + "/week1", "b.txt");
      // Bins start off for organisations.
      assertFalse(BINS.isRecycleBinEnabled(home));

      // Enabling covers every organisation under /orgs and is carried out by a queued activation
      // task, so the test waits for that task before checking.
      BINS.changeRecycleBinStatus("/orgs", true);
      TestHostData.awaitQueuedTasks(new QueuedActivationOperation().getTypeCode());
      assertTrue(BINS.isRecycleBinEnabled(home));
      // The organisation setting records that the conversion ran.
      assertTrue(ContentSystemSettings.RecycleBin.Organization.getIsConverted());
      docs.remove(home + "/a.txt");
      docs.remove(home + "/week1/b.txt");
      assertFalse(docs.resourceExists(home + "/a.txt"));
      // Removing a file moves it into the bin, and b.txt from week1 lands directly in the bin
      // rather than in a week1 subfolder.
      assertTrue(docs.resourceExists(bin + "/a.txt"));
      assertTrue(docs.resourceExists(bin + "/b.txt"));

      Context ctx = BridelinContextUtil.getContext();
      // The set holds the bin itself and the two removed files; entry names here are full paths,
      // which names sorts.
      assertEquals("[" + bin + ", " + bin + "/a.txt, " + bin + "/b.txt]",
                   names(BINS.getRecyleBinDirectorySet(ctx, home, true)));
      // Deletes a single entry from the bin; the change shows only once the context is committed.
      BINS.delete(FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), bin + "/a.txt", true, ctx), ctx);
      ctx.commitContext();
      assertFalse(docs.resourceExists(bin + "/a.txt"));
      // Emptying is called on the home folder and removes the bin folder itself, so the lookup
      // below returns null.
      BINS.empty((FileSystemDirectory) FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), home, true, ctx), ctx);
      ctx.commitContext();
      assertNull(TestHostData.entry(bin));

      // Disabling also runs as a queued task.
      BINS.changeRecycleBinStatus("/orgs", false);
      TestHostData.awaitQueuedTasks(new QueuedActivationOperation().getTypeCode());
      assertFalse(BINS.isRecycleBinEnabled(home));
      // Subfolders lose their bin path, which becomes "".
      assertEquals("", ((FileSystemDirectory) TestHostData.entry(home + "/week1")).getTrashcanPath());
      file(docs, home, "c.txt");
      docs.remove(home + "/c.txt");
      // With bins off, removing a file does not recreate the bin.
      assertNull(TestHostData.entry(bin));
    }
    finally
    {
      // Resets both organisation settings so that other tests start with bins off.
      ContentSystemSettings.RecycleBin.Organization.setIsAvailable(false);
      ContentSystemSettings.RecycleBin.Organization.setIsConverted(false);
      TestHostData.leave();
    }
  }

  @Test
  public void recognisesBinFoldersAndTheAreasWithBins() throws Exception
  {
    String rb = ContentSystemSettings.Docstore.getRecycleBinName();
    // A bin folder directly under an area's folder counts as a bin; one at the root does not, and
    // neither does a file inside a bin.
    assertTrue(BINS.isRecycleBinDirectory("/orgs/o1/" + rb));
    assertTrue(BINS.isRecycleBinDirectory("/institution/" + rb));
    assertFalse(BINS.isRecycleBinDirectory("/" + rb));
    assertFalse(BINS.isRecycleBinDirectory("/orgs/o1/" + rb + "/a.txt"));

    // isInRecycleBinDirectory is true for the bin itself and anything beneath it, and false for a
    // bin-named folder nested deeper and for paths outside the bin.
    assertTrue(BINS.isInRecycleBinDirectory("/institution/" + rb));
    assertTrue(BINS.isInRecycleBinDirectory("/institution/" + rb + "/a.txt"));
    assertTrue(BINS.isInRecycleBinDirectory("/orgs/o1/" + rb + "/week1/a.txt"));
    assertFalse(BINS.isInRecycleBinDirectory("/orgs/o1/week1/" + rb));
    assertFalse(BINS.isInRecycleBinDirectory("/orgs/o1/a.txt"));

    // Course and internal areas report bins off.
    assertFalse(BINS.isRecycleBinEnabled("/courses/c1"));
    assertFalse(BINS.isRecycleBinEnabled("/internal/c1"));
  }

  @Test
  public void sharedBinQuotaIsTheSettingInMegabytesUnlessTheAreaHasLessRoom() throws Exception
  {
    User admin = TestHostData.user("quotaadmin", "SYSTEM_ADMIN");
    String bin = "/institution/" + ContentSystemSettings.Docstore.getRecycleBinName();
    TestHostData.enter(admin, null);
    try
    {
      // The setting "-1" gives a bin quota of -1.
      BINS.updateQuotaSetting("/institution", "-1");
      assertEquals(-1, quota(bin));
      BINS.updateQuotaSetting("/institution", "5");
      // "5" becomes 5 × 1,048,576 = 5,242,880 bytes, and the setting itself is stored as the
      // string "5".
      assertEquals(5 * MB, quota(bin));
      assertEquals("5", ContentSystemSettings.RecycleBin.Institution.getDefaultQuota());

      // Limits the institution area to 2 MB.
      setQuota("/institution", 2 * MB);
      // A 3 MB setting exceeds the area's 2 MB, so the bin quota falls back to -1, while the 1 MB
      // setting below fits and is used as 1,048,576 bytes.
      BINS.updateQuotaSetting("/institution", "3");
      assertEquals(-1, quota(bin));
      BINS.updateQuotaSetting("/institution", "1");
      assertEquals(MB, quota(bin));
    }
    finally
    {
      // Restores the area's quota and the default setting to -1.
      setQuota("/institution", -1);
      ContentSystemSettings.RecycleBin.Institution.setDefaultQuota("-1");
      TestHostData.leave();
    }
  }

  @Test
  public void theFirstQuotaSettingOfASharedAreaIsTheQuotaOfItsNewBin() throws Exception
  {
    String bin = "/library/" + ContentSystemSettings.Docstore.getRecycleBinName();
    TestHostData.enter(TestHostData.user("quotaadmin", "SYSTEM_ADMIN"), null);
    try
    {
      // The library area has no bin before its first quota setting.
      assertNull(TestHostData.entry(bin));
      BINS.updateQuotaSetting("/library", "4");
      // The first setting creates the bin with 4 × 1,048,576 = 4,194,304 bytes.
      assertEquals(4 * MB, quota(bin));
    }
    finally
    {
      // Turns the library's shared bin off with quota "-1" as cleanup.
      BINS.changeSharedRecycleBinStatus("/library", "-1", false);
      ContentSystemSettings.RecycleBin.Library.setDefaultQuota("-1");
      TestHostData.leave();
    }
  }

  /**
   * Creates a file whose content is its own name in UTF-8; an existing file with that name makes
   * the call throw.
   */
  private static void file(DocumentManagerImpl docs, String folder, String name) throws Exception
  {
    docs.createFile(folder, name, new ByteArrayInputStream(name.getBytes("UTF-8")), DuplicateFileHandling.ThrowError);
  }

  /**
   * Collects the entry names into a sorted set, so the comparison does not depend on the order of
   * the set passed in.
   */
  private static String names(Set<FileSystemEntry> entries) throws Exception
  {
    Set<String> names = new TreeSet<String>();
    for (FileSystemEntry entry : entries)
    {
      names.add(entry.getName());
    }
    return names.toString();
  }

  /**
   * Reads the directory quota of the folder at the path, which must exist and be a directory.
   */
  private static long quota(String path) throws Exception
  {
    return ((FileSystemDirectory) TestHostData.entry(path)).getDirectoryQuota();
  }

  private static void setQuota(String path, long quota) throws Exception
  {
    // Uses an admin context to set the area's quota directly, then commits so the change is
    // visible to later lookups.
    Context ctx = AdminUtil.getContextForAdmin("quota");
    ((FileSystemDirectory) FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), path, true, ctx)).setQuota(quota);
    ctx.commitContext();
  }
}

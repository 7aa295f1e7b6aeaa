/*
 * Checks that alignments set on a folder reach its items through queued tasks: setting them,
 * removing one, copying the folder, and changing the folder's scope. After each change awaitQueue
 * polls the queued_tasks table until nothing is waiting or running, then asserts that this user's
 * alignment tasks all completed. alignments() loads each named child's alignments and joins them
 * with "|" into a single string to compare. The folder "unit" holds a.txt and the sub-folder
 * week1, and week1 holds b.txt. The expected strings therefore show that folder alignments reach
 * a.txt and week1 but not b.txt, which is one level further down.
 */
package blackboard.cms.platform.contentsystem.data;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.cms.bridelin.impl.BlackboardFileMetaData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImpl;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentAlignmentServiceFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.queue.QueuedTaskManagerFactory;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Alignments of a folder's items to standards, goals or objectives, changed by queued operations. */
public class AlignmentQueuedOperationsTest
{
  /**
   * Set at the start of the test and read by alignments(), so that helper must not run before it
   * is set.
   */
  private DocumentManagerImpl _docs;

  @Test
  public void queuedOperationsAlignRemoveCopyAndMendTheAlignmentsOfAFoldersItems() throws Exception
  {
    User user = TestHostData.user("align", "NONE");
    TestHostData.enter(user, null);
    try
    {
      _docs = (DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      String home = BridelinUserDir.createUserDirectory(user);
      String unit = _docs.createFolder(home, "unit").getLocation();
      _docs.createFile(unit, "a.txt", new ByteArrayInputStream("a".getBytes("UTF-8")), DuplicateFileHandling.ThrowError);
      _docs.createFolder(unit, "week1");
      _docs.createFile(unit + "/week1", "b.txt", new ByteArrayInputStream("b".getBytes("UTF-8")),
                       DuplicateFileHandling.ThrowError);
      ResourceFolder folder = (ResourceFolder) _docs.getDocument(unit);

      // The folder's direct children a.txt and week1 get both alignments, while week1/b.txt gets
      // none, as the next assertion shows.
      AlignmentHelper.setAlignments(folder, list("sogA", "sogB"), false);
      awaitQueue(user);
      assertEquals("[sogA, sogB]|[sogA, sogB]|[]", alignments(unit, "a.txt", "week1", "week1/b.txt"));

      AlignmentHelper.removeAlignment(folder, "sogA");
      awaitQueue(user);
      assertEquals("[sogB]|[sogB]|[]", alignments(unit, "a.txt", "week1", "week1/b.txt"));

      // the items' own property follows the alignments once they are read
      assertEquals(Arrays.asList("sogB"), _docs.getDocument(unit + "/a.txt").getAlignments());
      // property() reads the stored array property straight from the file system entry, not
      // through the alignment manager, so it shows what the queued work has written.
      awaitQueue(user);
      assertEquals("[sogB]", property(unit + "/a.txt"));

      // a copy of the folder keeps the alignments of its items
      String copies = _docs.createFolder(home, "copies").getLocation();
      // Rename only matters if copies already held a "unit"; here copies is new, so the copy lands
      // at copies/unit.
      _docs.copy(unit, copies, DuplicateFileHandling.Rename);
      // awaitQueue only waits while tasks are WAITING or RUNNING, so this first polls up to 100
      // times at 100 ms (about 10 s) until the copied week1 shows alignments; an empty list prints
      // as "[]".
      for (int i = 0; i < 100 && alignments(copies + "/unit", "week1").equals("[]"); i++)
      {
        Thread.sleep(100);
      }
      awaitQueue(user);
      assertEquals("[sogB]|[sogB]|[]", alignments(copies + "/unit", "a.txt", "week1", "week1/b.txt"));

      // with the scope "files in folder", spread to the sub-folders, only files are aligned; update keeps the rest
      Context ctx = BridelinContextUtil.getContext();
      try
      {
        // The scope is written to unit's metadata and committed before the update task is queued,
        // so the task runs after the new value is stored; the context is released in finally in
        // every case.
        FileSystemEntry fse = BridelinFileSystemUtil.findFileSystemEntryByRequest(unit, ctx);
        new BlackboardFileMetaData(fse).setAlignOption(BlackboardFileMetaData.AlignmentScope.FILES_IN_FOLDER);
        ctx.commitContext();
        QueuedTaskManagerFactory.getInstance().addTask(
            UpdateAlignmentSettingQueuedOperation.createTask((FileSystemDirectory) fse));
      }
      finally
      {
        BridelinContextUtil.releaseContext(ctx);
      }
      awaitQueue(user);
      // The update task has spread the scope down to the sub-folder week1.
      assertEquals("FILES_IN_FOLDER", scope(unit + "/week1"));
      AlignmentHelper.setAlignments(folder, list("sogC"), true);
      awaitQueue(user);
      // Under FILES_IN_FOLDER, sogC goes to the file a.txt only; the folder week1 keeps [sogB] and
      // b.txt stays [].
      assertEquals("[sogB, sogC]|[sogB]|[]", alignments(unit, "a.txt", "week1", "week1/b.txt"));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  private static List<String> list(String... ids)
  {
    // Wraps the values in a resizable ArrayList, unlike the fixed-size list that Arrays.asList
    // gives on its own.
    return new ArrayList<String>(Arrays.asList(ids));
  }

  private String alignments(String folder, String... children) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    for (String child : children)
    {
      // The separator goes only before the second and later entries, and each entry is the list's
      // toString, so three children give e.g. "[sogB]|[sogB]|[]".
      sb.append(sb.length() > 0 ? "|" : "").append(ContentAlignmentServiceFactory.getInstance()
          .getAlignmentManagerWrapper().loadAlignments(_docs.getDocument(folder + "/" + child).getId()));
    }
    return sb.toString();
  }

  private static String property(String path) throws Exception
  {
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      ShortStringArrayProperty prop = (ShortStringArrayProperty) BridelinFileSystemUtil
          .findFileSystemEntryByRequest(path, ctx).getProperty(AlignmentHelper.findOrCreateAlignPropertyDef(ctx), false, ctx);
      // Null when the entry has no such property; otherwise the values in list form, such as
      // "[sogB]".
      return prop == null ? null : Arrays.toString(prop.getStringValues());
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }
  }

  private static String scope(String path) throws Exception
  {
    Context ctx = BridelinContextUtil.getContext();
    try
    {
      // Gives the scope's enum constant name, such as "FILES_IN_FOLDER".
      return new BlackboardFileMetaData(BridelinFileSystemUtil.findFileSystemEntryByRequest(path, ctx))
          .getAlignOption().name();
    }
    finally
    {
      BridelinContextUtil.releaseContext(ctx);
    }
  }

  /** Waits until the queue has run every task; the user's alignment tasks must all have completed without errors. */
  private static void awaitQueue(User user) throws Exception
  {
    // Waits on the tasks of every user, up to 600 polls at 100 ms (about 60 s); after that it goes
    // on to the assertion anyway.
    for (int i = 0; i < 600 && count("status in ('WAITING', 'RUNNING')") > 0; i++)
    {
      Thread.sleep(100);
    }
    // Takes the second piece after splitting the external id on "_": an id of the form "_123_1"
    // splits into "", "123", "1" and gives "123".
    String pk1 = user.getId().toExternalString().split("_")[1];
    // Any of this user's alignment tasks that is not COMPLETE fails the test, whether it failed or
    // was still unfinished when the wait ran out.
    assertEquals(0, count("status <> 'COMPLETE' and lower(task_type) like '%alignment%' and initiator_user_pk1 = " + pk1));
  }

  private static int count(String where) throws Exception
  {
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      // A count(*) query always gives exactly one row, so reading the first column after a single
      // next() is enough.
      ResultSet rs = con.createStatement().executeQuery("select count(*) from queued_tasks where " + where);
      rs.next();
      return rs.getInt(1);
    }
    finally
    {
      // Released in finally, so a failed query still returns the connection.
      ConnectionManager.releaseDefaultConnection(con);
    }
  }
}

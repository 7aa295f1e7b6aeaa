/*
 * Checks that the statistics listeners write a database row for each file operation, access,
 * metadata change, comment and permission change a user makes in their home folder. Each test
 * enters a host session as a new user and drives the document manager or the storage file system
 * directly. It then reads the statistics tables through rows(), which keeps only rows under the
 * home folder and renders them as one string with that folder shown as "~". Settings switched
 * within a test are set back in finally blocks before the assertions run.
 */
package blackboard.cms.events.statistics;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.cms.filesystem.CSContext;
import blackboard.cms.filesystem.CSFile;
import blackboard.cms.metadata.MetadataManagerFactory;
import blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImpl;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemSettings;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

public class StatisticsListenersTest
{
  @Test
  public void workOnAFileIsRecordedAsItHappens() throws Exception
  {
    User user = TestHostData.user("stats", "NONE");
    TestHostData.enter(user, null);
    try
    {
      DocumentManagerImpl docs = (DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      String home = BridelinUserDir.createUserDirectory(user);
      docs.createFolder(home, "sub");
      // The first create must not meet an existing file, because ThrowError is used. The second
      // create uses Replace and overwrites the same name.
      file(docs, home, "a.txt", DuplicateFileHandling.ThrowError);
      file(docs, home, "a.txt", DuplicateFileHandling.Replace);
      CSContext cs = CSContext.getContext();
      ((CSFile) cs.findEntry(home + "/a.txt")).getFileContent(new ByteArrayOutputStream());
      cs.commit();
      docs.copy(home + "/a.txt", home + "/sub", DuplicateFileHandling.ThrowError);
      docs.move(home + "/a.txt", home + "/c.txt", DuplicateFileHandling.ThrowError);
      String entryId = TestHostData.entry(home + "/c.txt").getEntryID();
      // The expected cms_metadata_changes row stores this property under a prefixed name and
      // stores "xid-" plus this entry id as its bridelin_id.
      MetadataManagerFactory.getInstance().saveProperty(entryId, "subject", "Maths");
      Context ctx = BridelinContextUtil.getContext();
      FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), home + "/c.txt", true, ctx).addComment("Nice");
      ctx.commitContext();
      ContentSystemServiceExFactory.getInstance().getSecurityManager()
          .updateAccessControl(home + "/c.txt", "AUTHENTICATED@PUBLIC", true, false, false, false, false);
      docs.remove(home + "/c.txt");

      // pk1() gives the users_pk1 value. The leading space appends it as the last column of every
      // expected row.
      String u = " " + pk1(user);
      // Rows come in pk1 order. The folder creation is logged as A, and the replacing create is
      // logged as O rather than as a second A. The copy is C with its new location, the move is M
      // and the removal is D.
      assertEquals("A ~/sub null" + u + "|A ~/a.txt null" + u + "|O ~/a.txt null" + u + "|C ~/a.txt ~/sub/a.txt" + u
                   + "|M ~/a.txt ~/c.txt" + u + "|D ~/c.txt null" + u,
                   rows("select operation_type, location, new_location, users_pk1 from cms_file_operations", home));
      assertEquals("~/a.txt" + u, rows("select location, users_pk1 from cms_file_access", home));
      assertEquals("~/c.txt blackboard.com:subject Maths xid-" + entryId + u,
                   rows("select location, name, \"VALUE\", bridelin_id, users_pk1 from cms_metadata_changes", home));
      assertEquals("~/c.txt Nice A" + u, rows("select location, text, operation_type, users_pk1 from cms_comments", home));
      assertEquals("~/c.txt AUTHENTICATED@PUBLIC N Y N N" + u,
                   rows("select location, principal_id, old_readable_ind, new_readable_ind, old_writeable_ind, "
                        + "new_writeable_ind, users_pk1 from cms_perms_mods", home));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void deletionIsRecordedAsRecycledWhereTheAreaHasARecycleBin() throws Exception
  {
    User user = TestHostData.user("statsbin", "NONE");
    TestHostData.enter(user, null);
    try
    {
      DocumentManagerImpl docs = (DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      String home = BridelinUserDir.createUserDirectory(user);
      file(docs, home, "kept.txt", DuplicateFileHandling.ThrowError);
      // With the user-area recycle bin available, the removal is expected to be logged as R
      // instead of D. The finally block switches it off even if remove throws.
      ContentSystemSettings.RecycleBin.User.setIsAvailable(true);
      try
      {
        docs.remove(home + "/kept.txt");
      }
      finally
      {
        ContentSystemSettings.RecycleBin.User.setIsAvailable(false);
      }
      // No users_pk1 column is selected here, so the rows carry no user suffix.
      assertEquals("A ~/kept.txt|R ~/kept.txt", rows("select operation_type, location from cms_file_operations", home));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void switchedOffListenerRecordsNothingAndUnknownPrincipalsCountAsTheGuest() throws Exception
  {
    User user = TestHostData.user("statsoff", "NONE");
    TestHostData.enter(user, null);
    try
    {
      DocumentManagerImpl docs = (DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      String home = BridelinUserDir.createUserDirectory(user);
      // With this registry flag off, the file-operations listener is expected to record nothing.
      // It is switched back on before the assertion, so the admin create below is recorded.
      SystemRegistryUtil.setBoolean("bb.listener.fileoperations", false);
      try
      {
        file(docs, home, "quiet.txt", DuplicateFileHandling.ThrowError);
      }
      finally
      {
        SystemRegistryUtil.setBoolean("bb.listener.fileoperations", true);
      }
      // rows() returns an empty string when no row matches.
      assertEquals("", rows("select operation_type, location from cms_file_operations", home));

      // The file is created through an admin context as principal NO_USER@PUBLIC. The row's
      // users_pk1 is expected to be the guest user's pk1.
      Context admin = AdminUtil.getContextForAdmin("statistics");
      FileSystem.createFile(new CreateFileData(VirtualServer.getDefaultVirtualServer(), home, "admin.txt",
                                               "text/plain", "NO_USER@PUBLIC", new ByteArrayInputStream(new byte[1])),
                            admin);
      admin.commitContext();
      assertEquals("A ~/admin.txt " + pk1(UserDbLoader.Default.getInstance().loadGuestUser()),
                   rows("select operation_type, location, users_pk1 from cms_file_operations", home));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  private static void file(DocumentManagerImpl docs, String folder, String name, DuplicateFileHandling dup)
      throws Exception
  {
    docs.createFile(folder, name, new ByteArrayInputStream(name.getBytes("UTF-8")), dup);
  }

  /** The rows of the query (whose first column after the select list is location) for locations under the folder. */
  private static String rows(String query, String folder) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      // The query passed in must have no where clause of its own, because one is appended here.
      // Its table must have location and pk1 columns.
      PreparedStatement stmt = con.prepareStatement(query + " where location like ? order by pk1");
      // Only entries under the folder match; the folder's own row does not, because a "/" must
      // follow it.
      stmt.setString(1, folder + "/%");
      ResultSet rs = stmt.executeQuery();
      while (rs.next())
      {
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
        {
          // Columns are joined by single spaces, and null becomes "null" through String.valueOf.
          // Every occurrence of the folder path becomes "~", so home/sub/a.txt is shown as
          // ~/sub/a.txt.
          sb.append(i == 1 ? "" : " ").append(String.valueOf(rs.getString(i)).replace(folder, "~"));
        }
        // Each row ends with '|'. The last one is cut off on return, and an empty builder gives
        // "".
        sb.append('|');
      }
      stmt.close();
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
    return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
  }

  private static String pk1(User user)
  {
    // For an external id of the form _N_M, the split gives "", N and M, so index 1 picks the
    // numeric key N.
    return user.getId().toExternalString().split("_")[1];
  }
}

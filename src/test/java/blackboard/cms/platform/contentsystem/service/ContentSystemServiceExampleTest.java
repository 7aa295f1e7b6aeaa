/*
 * Drives the content system service the way a host would. A user row is inserted by SQL and
 * loaded, the service is fetched from its factory and checked to be the server implementation, and
 * a request context for that user in the default virtual host is set directly on the server
 * context manager. Inside that context a folder and a file are created under the user's home, and
 * the folder's listing is checked. After release, a plain JDBC count confirms the file-creation
 * statistics row, whose users_pk1 is taken from the external id: "_123_1" splits on underscores
 * into "", "123", "1", giving 123.
 */
package blackboard.cms.platform.contentsystem.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHost;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImpl;
import blackboard.cms.platform.contentsystem.service.impl.ContentSystemServiceImpl;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextManagerServerImpl;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.Test;

/**
 * The host's part: the server starts the content system service from its registration (services.properties:
 * ContentSystemServiceImpl, run mode "server"), then calls it in the context of a user's request.
 */
public class ContentSystemServiceExampleTest
{
  @Test
  public void hostStartsTheServiceAndCreatesAFileInAUsersFolder() throws Exception
  {
    // The time-based suffix gives the user name and batch uid a new value on each run, since the
    // row is inserted directly and never removed here.
    String name = "example" + System.currentTimeMillis();
    TestHost.sql("insert into users (pk1, user_id, batch_uid, firstname, lastname) values (users_seq.nextval, '"
                 + name + "', '" + name + "', 'Ann', 'Example')");
    User user = UserDbLoader.Default.getInstance().loadByUserName(name);

    // first use: serviceInit with the settings, then serviceStartup (the storage server and its listeners)
    ContentSystemServiceEx cs = ContentSystemServiceExFactory.getInstance();
    // The factory must hand back the server implementation; the casts to implementation classes
    // below depend on it.
    assertTrue(cs instanceof ContentSystemServiceImpl);

    ContextManagerServerImpl cm = (ContextManagerServerImpl) ContextManagerFactory.getInstance();
    // Only the virtual host and the user are set; the other ids are left unset.
    cm.setContext(VirtualInstallationManagerFactory.getInstance().getDefaultVirtualHost().getId(), Id.UNSET_ID,
                  user.getId(), Id.UNSET_ID, Id.UNSET_ID);
    ResourceFile file;
    try
    {
      String home = BridelinUserDir.createUserDirectory(user);
      DocumentManagerImpl docs = (DocumentManagerImpl) cs.getDocumentManagerEx();
      docs.createFolder(home, "notes");
      // The file goes into the folder just created, so the listing below sees exactly this one
      // entry.
      file = docs.createFile(home + "/notes", "hello.txt", new ByteArrayInputStream("Hello".getBytes("UTF-8")),
                             IDocumentManager.DuplicateFileHandling.ThrowError);
      // With TOP depth, the listing of the new folder is expected to hold exactly the one file.
      List<Resource> listing = docs.getDocumentListing(home + "/notes", DocumentManagerEx.SearchDepth.TOP);
      assertEquals(1, listing.size());
      assertEquals("/users/" + name + "/notes/hello.txt", listing.get(0).getLocation());
    }
    finally
    {
      // The context is released even when an assertion fails, so later tests do not inherit this
      // user.
      cm.releaseContext();
    }

    // the storage server called the project's listeners: the file-operations statistics have the new file
    assertEquals(1, count("select count(*) from cms_file_operations where operation_type = 'A' and location = '"
                          + file.getLocation() + "' and users_pk1 = " + user.getId().toExternalString().split("_")[1]));
  }

  /**
   * Reads the first column of the first row as an int. The connection is handed back to the
   * connection manager in finally, even when the query throws.
   */
  private static int count(String sql) throws Exception
  {
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      Statement stmt = con.createStatement();
      ResultSet rs = stmt.executeQuery(sql);
      // A count(*) query returns exactly one row, so the cursor is moved once before reading.
      rs.next();
      int n = rs.getInt(1);
      stmt.close();
      return n;
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
  }
}

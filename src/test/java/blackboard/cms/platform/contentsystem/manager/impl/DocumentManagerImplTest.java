/*
 * Checks file and folder operations on a user's home folder and the registering of links from
 * course content to a file. The first test walks through each DuplicateFileHandling choice, then
 * copy, move and folder removal, and reads file contents back through read(). The second test
 * inserts a course content row directly in the database so that a link has a content id to point
 * to. count, text and read are package-level helpers that the tests share.
 */
package blackboard.cms.platform.contentsystem.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.ICSResourceLink;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Test;

public class DocumentManagerImplTest
{
  @Test
  public void createsReadsReplacesCopiesMovesAndRemovesFilesAndFolders() throws Exception
  {
    User user = TestHostData.user("docs", "NONE");
    TestHostData.enter(user, null);
    DocumentManagerImpl docs = (DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
    try
    {
      String home = BridelinUserDir.createUserDirectory(user);
      docs.createFolder(home, "a");
      docs.createFolder(home, "b");
      ResourceFile file = docs.createFile(home + "/a", "f.txt", text("one"), DuplicateFileHandling.ThrowError);
      assertEquals(home + "/a/f.txt", file.getLocation());
      assertEquals("one", read(docs, home + "/a/f.txt"));

      // Replace overwrites the existing f.txt in place, changing its content from "one" to "two".
      docs.createFile(home + "/a", "f.txt", text("two"), DuplicateFileHandling.Replace);
      assertEquals("two", read(docs, home + "/a/f.txt"));
      try
      {
        // ThrowError on an existing name throws PersistenceException, and the catch then checks
        // that the content is still "two".
        docs.createFile(home + "/a", "f.txt", text("three"), DuplicateFileHandling.ThrowError);
        fail("an existing file is not replaced");
      }
      catch (PersistenceException expected)
      {
        assertEquals("two", read(docs, home + "/a/f.txt"));
      }
      // Rename keeps the old file and adds "(1)" before the extension: f.txt becomes f(1).txt.
      file = docs.createFile(home + "/a", "f.txt", text("four"), DuplicateFileHandling.Rename);
      assertEquals(home + "/a/f(1).txt", file.getLocation());
      assertEquals("four", read(docs, home + "/a/f(1).txt"));

      // The copy keeps the name f.txt in b, and the move then renames the original to g.txt and
      // takes it out of a.
      docs.copy(home + "/a/f.txt", home + "/b", DuplicateFileHandling.ThrowError);
      docs.move(home + "/a/f.txt", home + "/b/g.txt", DuplicateFileHandling.ThrowError);
      assertEquals(Arrays.asList(home + "/b/f.txt", home + "/b/g.txt"),
                   docs.loadFolder(home + "/b").getDirectoryListing());
      assertEquals(Arrays.asList(home + "/a/f(1).txt"), docs.loadFolder(home + "/a").getDirectoryListing());
      assertEquals("two", read(docs, home + "/b/g.txt"));

      // Removing a folder removes its files too, which leaves only folder a at the top level of
      // home.
      docs.remove(home + "/b");
      assertFalse(docs.resourceExists(home + "/b/g.txt"));
      assertEquals(1, docs.getDocumentListing(home, DocumentManagerEx.SearchDepth.TOP).size());
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void registersAndUnregistersLinksOfCourseContentToAFile() throws Exception
  {
    User user = TestHostData.user("linker", "NONE");
    Course course = TestHostData.course("linkcourse");
    TestHostData.enrol(course, user, "INSTRUCTOR");
    TestHostData.enter(user, course);
    DocumentManagerImpl docs = (DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
    try
    {
      String home = docs.findOrCreateCourseHomeDirectory(course).getLocation();
      Resource file = docs.createFile(home, "linked.txt", text("x"), DuplicateFileHandling.ThrowError);
      // Uses count() to draw the next value of the sequence, which becomes the primary key of the
      // new content row.
      int pk1 = count("select course_contents_seq.nextval from dual");
      // Adds a content item to this course, found by its course id, so the link below refers to an
      // existing content row.
      TestHost.sql("insert into course_contents (pk1, crsmain_pk1, title) select " + pk1 + ", pk1, 'item' "
                   + "from course_main where course_id = '" + course.getCourseId() + "'");
      // The content id is built from the same key that the row was inserted with.
      Id contentId = Id.generateId(Content.DATA_TYPE, pk1);
      assertFalse(docs.isResourceLinked(file.getLocation()));

      docs.registerResourceLink(course.getId(), contentId, file.getLocation(), ICSResourceLink.StorageType.PUBLIC);
      assertEquals(1, docs.getResourceLinks(file.getLocation()).size());
      assertTrue(docs.isResourceLinked(file.getLocation()));

      // Unregistering by content id and path removes the only link, so the count goes back to 0.
      docs.unregisterResourceLink(contentId, file.getLocation());
      assertEquals(0, docs.getResourceLinks(file.getLocation()).size());
      assertFalse(docs.isResourceLinked(file.getLocation()));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  /** The number the query answers in the host database. */
  static int count(String sql) throws Exception
  {
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      Statement stmt = con.createStatement();
      ResultSet rs = stmt.executeQuery(sql);
      // Reads the first column of the first row, so the query must give a single number.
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

  static ByteArrayInputStream text(String s) throws Exception
  {
    // Encodes as UTF-8, matching the UTF-8 decoding in read(), so text round-trips unchanged.
    return new ByteArrayInputStream(s.getBytes("UTF-8"));
  }

  static String read(DocumentManagerEx docs, String path) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Copies the whole stored file into the buffer before it is decoded.
    docs.writeToLocalOutputStream(path, out);
    return out.toString("UTF-8");
  }
}

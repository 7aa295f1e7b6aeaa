/*
 * Builds, for each test, a course with an instructor, a content folder holding one item, and the
 * instructor's home folder in the content system, then has the instructor create files there and
 * link them to the item. Each access check builds the URL a user would request, with the item's
 * link token placed before the entry's id part, and asks ObjectAvailableManager for its answer
 * inside a fresh request context. The fields hold the current test's instructor, course, home path
 * and the keys of the two content rows, so setUp must run before file, link or member. Each
 * context entered here is left again in a finally block, so none stays on the thread for the next
 * step.
 */
package blackboard.cms.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.cms.platform.contentsystem.data.ContentSystemResourceURL;
import blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImpl;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.ICSResourceLink;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ResourceUtil;

import com.bridelin.webui.BbWebuiUtil;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/** Files of an instructor's own folder that course content links to, opened by the course's users. */
public class ObjectAvailableManagerTest
{
  private User _teacher;
  private Course _course;
  private String _home;
  /**
   * Both are pk1 values of course_contents rows, the item being a child of the folder; item()
   * turns them into content ids.
   */
  private long _folderPk1;
  private long _itemPk1;

  @Test
  public void studentOpensAFileThroughTheAvailableItemThatLinksIt() throws Exception
  {
    setUp("open");
    String handout = file("handout.txt");
    link(handout, _itemPk1);
    User student = member("STUDENT", "Y");

    // An available student of the course whose item links the file is expected to be allowed.
    assertEquals(ObjectAvailableManager.Access.Allow, access(student, handout, _itemPk1));
    TestHostData.enterRequest(student, _course);
    try
    {
      DocumentManagerImpl docs = (DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      // Passing the item's id lets the student's document manager load a file of the instructor's
      // folder; the load below, without an item, must fail.
      assertEquals(handout, docs.loadResource(handout, item(_itemPk1)).getLocation());
      try
      {
        docs.loadResource(handout, Id.UNSET_ID);
        fail("the file of another user's folder is not readable without the item");
      }
      catch (PersistenceException expected)
      {
        // refused by the folder's permissions
      }
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void hiddenItemOrFolderAboveItGivesNoAccessUnlessTheSessionTrustsTheItem() throws Exception
  {
    setUp("hidden");
    String handout = file("handout.txt");
    link(handout, _itemPk1);
    User student = member("STUDENT", "Y");

    // Hiding the item itself turns the answer from Allow to Check.
    TestHost.sql("update course_contents set available_ind = 'N' where pk1 = " + _itemPk1);
    assertEquals(ObjectAvailableManager.Access.Check, access(student, handout, _itemPk1));
    // With the item visible again but its parent folder hidden, the answer is still Check, so the
    // folders above the item count too.
    TestHost.sql("update course_contents set available_ind = 'Y' where pk1 = " + _itemPk1,
                 "update course_contents set available_ind = 'N' where pk1 = " + _folderPk1);
    assertEquals(ObjectAvailableManager.Access.Check, access(student, handout, _itemPk1));
    // The same hidden-folder case gives Allow once the session has registered the item as a
    // trusted parent.
    assertEquals(ObjectAvailableManager.Access.Allow, accessVia(student, handout, handout, _itemPk1, true));
  }

  @Test
  public void onlyAvailableMembersOfTheLinkingCourseGetAccess() throws Exception
  {
    setUp("members");
    String handout = file("handout.txt");
    link(handout, _itemPk1);
    // The outsider has no enrolment and the withdrawn student's course_users row has available_ind
    // 'N'; both, and a request with no user, get Check.
    User outsider = TestHostData.user("outsider", "NONE");
    User withdrawn = member("STUDENT", "N");

    assertEquals(ObjectAvailableManager.Access.Check, access(outsider, handout, _itemPk1));
    assertEquals(ObjectAvailableManager.Access.Check, access(withdrawn, handout, _itemPk1));
    assertEquals(ObjectAvailableManager.Access.Check, access(null, handout, _itemPk1));
  }

  @Test
  public void linkedFolderOpensTheFilesBelowItAndALinkedFileOnlyItself() throws Exception
  {
    setUp("folder");
    DocumentManagerImpl docs = teacherDocs();
    try
    {
      // The subfolder must exist before file() can create week1.txt inside it, since createFile is
      // given the parent path.
      docs.createFolder(_home, "unit");
    }
    finally
    {
      TestHostData.leave();
    }
    String unit = _home + "/unit";
    String inUnit = file("unit/week1.txt");
    String other = file("other.txt");
    link(unit, _itemPk1);
    String linkedFile = file("linked.txt");
    link(linkedFile, _itemPk1);
    User student = member("STUDENT", "Y");

    // A linked folder opens a file below it but not a file beside it in the home folder, and a
    // linked file opens only itself, so other.txt stays at Check both ways.
    assertEquals(ObjectAvailableManager.Access.Allow, accessVia(student, inUnit, unit, _itemPk1, false));
    assertEquals(ObjectAvailableManager.Access.Check, accessVia(student, other, unit, _itemPk1, false));
    assertEquals(ObjectAvailableManager.Access.Check, accessVia(student, other, linkedFile, _itemPk1, false));
  }

  /** A course with an instructor, a content folder and an item in it; the instructor's home folder. */
  private void setUp(String prefix) throws Exception
  {
    _teacher = TestHostData.user(prefix + "t", "NONE");
    _course = TestHostData.course(prefix);
    TestHostData.enrol(_course, _teacher, "INSTRUCTOR");
    // This subquery finds the course's pk1 by its course id, so the inserts need no key read back.
    String crs = "(select pk1 from course_main where course_id = '" + _course.getCourseId() + "')";
    TestHost.sql("insert into course_contents (pk1, crsmain_pk1, title, folder_ind) values (course_contents_seq.nextval, "
                 + crs + ", 'Week 1', 'Y')");
    // The folder's key is read before the item is inserted, because the item names it as
    // parent_pk1; the course_toc row added with the item points at the folder.
    _folderPk1 = lastPk1("course_contents");
    TestHost.sql("insert into course_contents (pk1, crsmain_pk1, parent_pk1, title) values (course_contents_seq.nextval, "
                 + crs + ", " + _folderPk1 + ", 'Handout')",
                 "insert into course_toc (pk1, crsmain_pk1, course_contents_pk1, label) values (course_toc_seq.nextval, "
                 + crs + ", " + _folderPk1 + ", 'Content')");
    // max(pk1) now gives the item, since the course_toc insert does not touch course_contents.
    _itemPk1 = lastPk1("course_contents");
    TestHostData.enter(_teacher, _course);
    try
    {
      // The home folder is created in the instructor's own context and its path kept for file()
      // and link().
      _home = BridelinUserDir.createUserDirectory(_teacher);
    }
    finally
    {
      TestHostData.leave();
    }
  }

  private User member(String role, String available) throws Exception
  {
    User user = TestHostData.user("member", "NONE");
    TestHostData.enrol(_course, user, role);
    // course_users is keyed by the numeric pk1, taken from the external id: for "_123_1",
    // split("_") gives "", "123", "1", so index 1 is "123".
    TestHost.sql("update course_users set available_ind = '" + available + "' where users_pk1 = "
                 + user.getId().toExternalString().split("_")[1]);
    return user;
  }

  private DocumentManagerImpl teacherDocs()
  {
    // Returns with the instructor's context still set; every caller calls leave() in a finally
    // block.
    TestHostData.enter(_teacher, _course);
    return (DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
  }

  private String file(String path) throws Exception
  {
    DocumentManagerImpl docs = teacherDocs();
    try
    {
      // The path is split at its last slash into folder and name: "unit/week1.txt" creates
      // week1.txt in _home/unit, so that folder must already exist.
      String full = _home + "/" + path;
      docs.createFile(full.substring(0, full.lastIndexOf('/')), full.substring(full.lastIndexOf('/') + 1),
                      new ByteArrayInputStream("x".getBytes("UTF-8")), DuplicateFileHandling.ThrowError);
      return full;
    }
    finally
    {
      TestHostData.leave();
    }
  }

  private void link(String location, long itemPk1) throws Exception
  {
    DocumentManagerImpl docs = teacherDocs();
    try
    {
      // The link ties the location to the item within _course; access checks reach it through the
      // token built from the item's id.
      docs.registerResourceLink(_course.getId(), item(itemPk1), location, ICSResourceLink.StorageType.PUBLIC);
    }
    finally
    {
      TestHostData.leave();
    }
  }

  /** What the manager answers when the user asks for the file through the item's link to it. */
  private ObjectAvailableManager.Access access(User user, String location, long itemPk1) throws Exception
  {
    // The linked location is the requested one, which covers a file linked directly.
    return accessVia(user, location, location, itemPk1, false);
  }

  /**
   * What the manager answers when the user asks for the file through the item's link to the linked location, in a
   * new session (that was told to trust the item first, if trusted).
   */
  private ObjectAvailableManager.Access accessVia(User user, String location, String linked, long itemPk1,
                                                  boolean trusted) throws Exception
  {
    // Both entries must already exist on the storage server, since the URLs are made from the
    // stored entries.
    String xid = BbWebuiUtil.getWebdavBridelinIdURL(TestHostData.entry(location));
    String rid = BbWebuiUtil.getWebdavBridelinIdURL(TestHostData.entry(linked));
    // Only the part after "/xid-" is kept, as the id form the link token is built from.
    rid = rid.substring(rid.indexOf("/xid-") + 5);
    // The token is spliced in front of the requested location's id part: a URL P/xid-S becomes
    // P/T/xid-S, with T the token of the item and the linked entry.
    String url = xid.substring(0, xid.indexOf("/xid-")) + "/" + ResourceUtil.getResourceLinkToken(item(itemPk1), rid)
                 + xid.substring(xid.indexOf("/xid-"));
    // The request carries no course, so the item reaches the manager only through the token in the
    // URL.
    TestHostData.enterRequest(user, null);
    try
    {
      if (trusted)
      {
        // Trust is registered in this request's session before the check, since each call here
        // starts a new session.
        ObjectAvailableManager.registerTrustedParentId(item(itemPk1));
      }
      return ObjectAvailableManager.isAvailable(new ContentSystemResourceURL(url));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  private static Id item(long pk1) throws Exception
  {
    // Builds a content id in external form from a pk1: pk1 42 gives "_42_1".
    return Id.generateId(Content.DATA_TYPE, "_" + pk1 + "_1");
  }

  private static long lastPk1(String table) throws Exception
  {
    Connection con = ConnectionManager.getDefaultConnection();
    try
    {
      // Gives the largest key of the table, which is the row just inserted if no other insert ran
      // in between.
      ResultSet rs = con.createStatement().executeQuery("select max(pk1) from " + table);
      rs.next();
      return rs.getLong(1);
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
  }
}

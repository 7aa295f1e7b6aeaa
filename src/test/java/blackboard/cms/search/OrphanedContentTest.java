/*
 * Tests the orphan check behind the administrator search. Course home folders are created through
 * the document manager, and the course rows behind some of them are deleted with SQL. The recheck
 * then runs, either as a queued task or by calling the populate and remove methods directly. Each
 * folder's result is read back as the boolean orphaned-by-location property on its storage entry,
 * through an admin context that is rolled back afterwards. Each test enters as a system
 * administrator and leaves in a finally block, so the next test starts with no user entered.
 */
package blackboard.cms.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The administrator search's recheck of orphaned course and organisation folders. */
public class OrphanedContentTest
{
  @Test
  public void recheckTaskFlagsFoldersOfMissingCoursesOnly() throws Exception
  {
    User admin = TestHostData.user("orphanadmin", "SYSTEM_ADMIN");
    Course course = TestHostData.course("kept");
    Course gone = TestHostData.course("gone");
    TestHostData.enter(admin, null);
    try
    {
      DocumentManagerEx docs = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      String coursePath = docs.findOrCreateCourseHomeDirectory(course).getLocation();
      String orphanPath = docs.findOrCreateCourseHomeDirectory(gone).getLocation();
      // Only the course row is deleted and its home folder stays, which is what makes that folder
      // orphaned. The kept course keeps its row and serves as the control.
      TestHost.sql("delete from course_main where course_id = '" + gone.getCourseId() + "'");

      // The task is built from the current context, so it has to be created after enter. await
      // then polls it until it stops waiting or running.
      QueueTask task = RecheckQueuedOperation.createTask(ContextManagerFactory.getInstance().getContext());
      QueuedTaskManagerFactory.getInstance().addTask(task);
      await(task);
      assertEquals(QueueTask.Status.COMPLETE, task.getStatus());
      assertEquals("The orphaned content was checked again.", task.getResults());

      // The orphaned folder gets TRUE, while the kept course's folder gets no property at all
      // (null), not FALSE.
      assertEquals(Boolean.TRUE, orphaned(orphanPath));
      assertEquals(null, orphaned(coursePath));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void flagIsClearedOnlyFromFoldersWithoutFiles() throws Exception
  {
    User admin = TestHostData.user("orphanadmin", "SYSTEM_ADMIN");
    Course emptyCourse = TestHostData.course("empty");
    Course fullCourse = TestHostData.course("full");
    TestHostData.enter(admin, null);
    try
    {
      DocumentManagerEx docs = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      String empty = docs.findOrCreateCourseHomeDirectory(emptyCourse).getLocation();
      String full = docs.findOrCreateCourseHomeDirectory(fullCourse).getLocation();
      // Both course rows are deleted by numeric key, so both folders are orphaned. A file is then
      // put into only one of them, so the two folders differ only in content.
      TestHost.sql("delete from course_main where pk1 in (" + pk1(emptyCourse) + ", " + pk1(fullCourse) + ")");
      docs.createFile(full, "notes.txt", new ByteArrayInputStream("x".getBytes("UTF-8")), DuplicateFileHandling.ThrowError);
      // Populating directly flags both folders whatever they hold; the difference only shows when
      // the flag is removed.
      PopulateOrphanedContentManager.populateOrphanedByLocation();
      assertEquals(Boolean.TRUE, orphaned(empty));
      assertEquals(Boolean.TRUE, orphaned(full));

      // Removal is expected to take effect only on the empty folder; the folder holding notes.txt
      // stays flagged TRUE.
      PopulateOrphanedContentManager.removeOrphanedByLocationProperty(empty);
      PopulateOrphanedContentManager.removeOrphanedByLocationProperty(full);
      assertEquals(null, orphaned(empty));
      assertEquals(Boolean.TRUE, orphaned(full));
    }
    finally
    {
      TestHostData.leave();
    }
  }

  private static String pk1(Course course)
  {
    // Splits the external id on underscores and takes the second piece. For an id "_123_1" the
    // split gives "", "123", "1", so the result is "123".
    return course.getId().toExternalString().split("_")[1];
  }

  private static void await(QueueTask task) throws InterruptedException
  {
    // Polls every 100 ms for at most 600 rounds, about a minute, and stops early once the status
    // is neither WAITING nor RUNNING.
    for (int i = 0; i < 600 && (task.getStatus() == QueueTask.Status.WAITING
                                || task.getStatus() == QueueTask.Status.RUNNING); i++)
    {
      Thread.sleep(100);
    }
    // Fails only when the task is still RUNNING after the limit; a task still WAITING passes here
    // and is left to the caller's status assertion.
    assertFalse(task.getStatus() == QueueTask.Status.RUNNING);
  }

  /** The folder's orphaned flag as the storage server holds it; null when it has none. */
  private static Boolean orphaned(String path) throws Exception
  {
    Context ctx = AdminUtil.getContextForAdmin("check");
    try
    {
      FileSystemEntry entry = FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), path, true, ctx);
      PropertyDefinition def = PropertyDefinitionManager.findPropertyDefinition("blackboard.com",
          PopulateOrphanedContentManager.ORPHANEDBYLOCATIONPROPERTY, ctx);
      // A missing property definition fails the test here rather than reaching getProperty with
      // null.
      assertTrue(def != null);
      BooleanProperty p = (BooleanProperty) entry.getProperty(def, false, ctx);
      return p == null ? null : p.getBooleanValue();
    }
    finally
    {
      // The context is only used for reading, and rolling it back ends it without committing
      // anything.
      ctx.rollbackContext();
    }
  }
}

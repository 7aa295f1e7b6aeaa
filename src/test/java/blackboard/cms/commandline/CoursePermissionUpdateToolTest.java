/*
 * Tests the tool that adds, removes or resets one course role's rights on a course's home folder,
 * and can pass the change down to subfolders. It is driven either by an id with a role, rights, an
 * operation and a recursion flag, or by a feed file of pipe-separated lines. Folders are made
 * first with the creation tools, and the result is read back for each group principal with
 * StoredEntries. Usage mistakes exit 1. Problems with a single course, such as a missing folder,
 * an unknown role or a bad operation, are printed with the course id while the run still exits 0.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class CoursePermissionUpdateToolTest
{
  @Test
  public void addsRemovesAndResetsThePermissionsOfARoleOnTheCoursesHomeFolder() throws Exception
  {
    String course = TestHostData.course("crs").getCourseId();
    String home = "/courses/" + course;
    String student = "G:CR:" + course + ":STUDENT";
    assertEquals(0, TestHost.run(new CourseDirectoryCreationTool(course)).exitCode);
    assertEquals(0, TestHost.run(new DirectoryCreationTool(home + "/sub")).exitCode);

    // The student starts with r--- from the creation tool; adding w and d gives rwd-, and the
    // final true carries the change to the subfolder as well.
    assertEquals(0, TestHost.run(new CoursePermissionUpdateTool(course, true, "Student", "wd", "add", true)).exitCode);
    assertEquals("rwd-/rwd-", StoredEntries.permissions(home, student));
    assertEquals("rwd-/rwd-", StoredEntries.permissions(home + "/sub", student));

    // Role and operation names are matched regardless of case, and so is the uppercase D. Removing
    // it turns rwd- into rw--, only on the home folder, because the last argument is false.
    assertEquals(0, TestHost.run(new CoursePermissionUpdateTool(course, true, "student", "D", "REMOVE", false)).exitCode);
    assertEquals("rw--/rw--", StoredEntries.permissions(home, student));
    assertEquals("rwd-/rwd-", StoredEntries.permissions(home + "/sub", student));

    // Reset drops the role's entry, so permissions returns null; the rights may be null or empty
    // for reset, and without recursion the subfolder keeps rwd-.
    assertEquals(0, TestHost.run(new CoursePermissionUpdateTool(course, true, "STUDENT", null, "reset", false)).exitCode);
    assertNull(StoredEntries.permissions(home, student));
    assertEquals("rwd-/rwd-", StoredEntries.permissions(home + "/sub", student));
    // With recursion the reset also reaches the subfolder.
    assertEquals(0, TestHost.run(new CoursePermissionUpdateTool(course, true, "Student", "", "reset", true)).exitCode);
    assertNull(StoredEntries.permissions(home + "/sub", student));
  }

  @Test
  public void takesTheChangesFromAFeedFile() throws Exception
  {
    String a = TestHostData.course("crs").getCourseId();
    String b = TestHostData.course("crs").getCourseId();
    assertEquals(0, TestHost.run(new CourseDirectoryCreationTool(a)).exitCode);
    assertEquals(0, TestHost.run(new CourseDirectoryCreationTool(b)).exitCode);
    File feed = new File("data/" + TestHostData.unique("feed") + ".txt");
    FileOutputStream out = new FileOutputStream(feed);
    // Feed lines read courseId|role|rights|operation|recursive flag. The flag may be left out or
    // given as N or y, and the line with an unknown course does not stop the run.
    out.write(("***FileHeader\n" + a + "|Guest|r|add|N\n" + TestHostData.unique("nocrs") + "|Guest|r|add|N\n"
               + b + "|Grader|rw|add\n" + b + "|TEACHING_ASSISTANT|m|remove|y\n***FileFooter\n").getBytes("UTF-8"));
    out.close();

    // The File constructor selects feed mode.
    assertEquals(0, TestHost.run(new CoursePermissionUpdateTool(feed)).exitCode);
    assertEquals("r---/r---", StoredEntries.permissions("/courses/" + a, "G:CR:" + a + ":GUEST"));
    assertEquals("r---/r---", StoredEntries.permissions("/courses/" + b, "G:CR:" + b + ":GRADER"));
    assertEquals("rwd-/rwd-", StoredEntries.permissions("/courses/" + b, "G:CR:" + b + ":TEACHING_ASSISTANT"));
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    // Role, rights and operation without a course, data source or file make a usage mistake.
    TestHost.ToolRun run = TestHost.main(CoursePermissionUpdateTool.class, "-r", "Student", "-p", "r", "-o", "add");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("You must provide one of the parameters to update course: courseId, "
                                               + "dataSourceBUid, fileName."));
    // A course alone, without role, rights and operation, is also a usage mistake.
    run = TestHost.main(CoursePermissionUpdateTool.class, "-c", "C1");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("You must provide parameters with roles, permissions and operation."));
    run = TestHost.main(CoursePermissionUpdateTool.class, "-f", "data/" + TestHostData.unique("nofile"));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("Could not find file. Please provide whole path and file name."));

    // With false as the second argument the first names a data source; an unknown one gives no
    // parameter list and exit 1.
    run = TestHost.run(new CoursePermissionUpdateTool(TestHostData.unique("nods"), false, "Student", "r", "add", false));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("Failed to build a valid list of parameters"));

    String course = TestHostData.course("crs").getCourseId();
    // A course without its home folder is reported, prefixed with the course id in parentheses,
    // but the run still exits 0.
    run = TestHost.run(new CoursePermissionUpdateTool(course, true, "Student", "r", "add", false));
    assertEquals(0, run.exitCode);
    assertTrue(run.output, run.output.contains("( " + course + " ): The permissions could not be updated: the folder /courses/"
                                               + course + " does not exist."));
    assertEquals(0, TestHost.run(new CourseDirectoryCreationTool(course)).exitCode);
    // Unknown roles and operations are reported per course in the same way.
    run = TestHost.run(new CoursePermissionUpdateTool(course, true, "Professor", "r", "add", false));
    assertTrue(run.output, run.output.contains("( " + course + " ): Failed to find role for 'Professor'"));
    run = TestHost.run(new CoursePermissionUpdateTool(course, true, "Student", "r", "grant", false));
    assertTrue(run.output, run.output.contains("( " + course + " ): Invalid operation specified"));
  }
}

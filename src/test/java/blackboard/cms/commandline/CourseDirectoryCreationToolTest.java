/*
 * Checks that the course folder tool creates a course's home folder and its eReserves library
 * folder, giving each course role and group its own permissions. It also checks that running the
 * tool through main takes the quota from a system property, and that a blank or unknown course id
 * ends with exit code 1 and a message. Each test makes a fresh course with TestHostData, runs the
 * tool in process or through main, and reads the stored quota and permissions back with
 * StoredEntries.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;

import org.junit.Test;

public class CourseDirectoryCreationToolTest
{
  @Test
  public void createsTheCourseFolderAndItsLibraryFolderWithTheRolesDefaultPermissions() throws Exception
  {
    String id = TestHostData.course("crs").getCourseId();
    assertEquals(0, TestHost.run(new CourseDirectoryCreationTool(id)).exitCode);

    String home = "/courses/" + id;
    // The stored quota reads as size and protected flag: a direct run leaves size -1 with flag Y.
    assertEquals("-1/Y", StoredEntries.quota(home));
    // Each permission string holds two sets of four letters, with a dash for a right that is
    // absent.
    assertEquals("rwdm/rwdm", StoredEntries.permissions(home, "G:CR:" + id + ":INSTRUCTOR"));
    assertEquals("r---/r---", StoredEntries.permissions(home, "G:CR:" + id + ":STUDENT"));
    assertEquals("----/----", StoredEntries.permissions(home, "G:CR:" + id + ":GUEST"));
    assertEquals("rwdm/rwdm", StoredEntries.permissions(home, "G:SR:SYSTEM_ADMIN"));
    String library = "/library/eReserves/" + id;
    assertEquals("r---/r---", StoredEntries.permissions(library, "G:CG:" + id));
    assertEquals("r---/r---", StoredEntries.permissions(library, "G:CR:" + id + ":GRADER"));

    // A second run on the same course must also exit 0, so meeting an existing course folder is
    // not an error.
    assertEquals(0, TestHost.run(new CourseDirectoryCreationTool(id)).exitCode);
  }

  @Test
  public void startedFromMainTheFolderGetsTheDefaultCourseQuota() throws Exception
  {
    String id = TestHostData.course("crs").getCourseId();
    // The property is set before main runs and cleared in finally so later tests do not see it;
    // 2097152 is 2 × 1024 × 1024 bytes.
    System.setProperty("bbconfig.cs.docstore.course.quota", "2097152");
    try
    {
      assertEquals(0, TestHost.main(CourseDirectoryCreationTool.class, id).exitCode);
    }
    finally
    {
      System.clearProperty("bbconfig.cs.docstore.course.quota");
    }
    assertEquals("2097152/Y", StoredEntries.quota("/courses/" + id));
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    // A single space stands for a blank course id.
    TestHost.ToolRun run = TestHost.main(CourseDirectoryCreationTool.class, " ");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("You must provide the course id for the directory you wish to create."));

    String id = TestHostData.unique("nocrs");
    run = TestHost.run(new CourseDirectoryCreationTool(id));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("The course " + id + " does not exist."));
    // A null quota shows that no folder was made for the unknown course.
    assertNull(StoredEntries.quota("/courses/" + id));
  }
}

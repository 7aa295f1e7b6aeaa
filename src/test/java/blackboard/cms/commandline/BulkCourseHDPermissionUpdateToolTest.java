/*
 * Runs the tool that changes one course role's permissions on every course and organisation home
 * folder, after all folders are made with the bulk creation tool. A course made afterwards, with
 * no folder, makes the next run stop with exit code 1. Command-line runs with options missing
 * print the prompts for what is missing.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class BulkCourseHDPermissionUpdateToolTest
{
  @Test
  public void changesThePermissionsOfTheRoleOnTheHomeFoldersOfAllCourses() throws Exception
  {
    String course = TestHostData.course("crs").getCourseId();
    String org = TestHostData.organization("org").getCourseId();
    createAllCourseFolders();

    // Arguments are role, permissions, operation and a false flag; the guest role ends with
    // rw--/rw-- on both the course and the organisation folders.
    TestHost.ToolRun run = TestHost.run(new BulkCourseHDPermissionUpdateTool("Guest", "rw", "add", false));
    assertEquals(run.output, 0, run.exitCode);
    assertEquals("rw--/rw--", StoredEntries.permissions("/courses/" + course, "G:CR:" + course + ":GUEST"));
    assertEquals("rw--/rw--", StoredEntries.permissions("/orgs/" + org, "G:CR:" + org + ":GUEST"));

    // a course without home folder stops the run
    String bare = TestHostData.course("crs").getCourseId();
    run = TestHost.run(new BulkCourseHDPermissionUpdateTool("Guest", null, "reset", false));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("The permissions could not be updated: the folder /courses/" + bare
                                               + " does not exist."));
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    TestHost.ToolRun run = TestHost.main(BulkCourseHDPermissionUpdateTool.class, "-p", "r");
    assertEquals(1, run.exitCode);
    // With only -p given, the output asks for role, operation and recursion, in that order.
    assertTrue(run.output, run.output.contains("Enter a role\nEnter the operation that you wish to perform\n"
                                               + "Select if the operation should be recursive or not"));
    run = TestHost.main(BulkCourseHDPermissionUpdateTool.class, "-r", "Student", "-o", "add", "-e", "n");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("Enter the permissions that you wish to set to"));
  }

  /** Every course and organisation gets its folders, as the bulk creation tool makes them. */
  private static void createAllCourseFolders() throws Exception
  {
    InputStream in = System.in;
    System.setIn(new ByteArrayInputStream("all\n".getBytes("UTF-8")));
    try
    {
      assertEquals(0, TestHost.run(new BulkCourseDirectoryCreationTool()).exitCode);
    }
    finally
    {
      System.setIn(in);
    }
  }
}

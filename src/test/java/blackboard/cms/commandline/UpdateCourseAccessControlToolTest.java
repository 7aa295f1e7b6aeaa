/*
 * Checks that the course access tool gives the group principal "G:CG:<courseId>" the requested
 * rights on a folder and on the folders below it. It also checks the messages and exit code 1 for
 * bad arguments and for an unknown course.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;

import org.junit.Test;

public class UpdateCourseAccessControlToolTest
{
  @Test
  public void givesTheCoursesMembersThePermissionsOnTheFolderAndEverythingBelow() throws Exception
  {
    String dir = "/library/" + TestHostData.unique("acl");
    // The folder and its subfolder are created with DirectoryCreationTool before the access tool
    // runs.
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir)).exitCode);
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir + "/sub")).exitCode);
    String course = TestHostData.course("crs").getCourseId();

    assertEquals(0, TestHost.run(new UpdateCourseAccessControlTool(dir, course, "rwd")).exitCode);
    // Folders report their rights as two four-letter parts joined by a slash, and the rights
    // granted on the top folder also appear on sub.
    assertEquals("rwd-/rwd-", StoredEntries.permissions(dir, "G:CG:" + course));
    assertEquals("rwd-/rwd-", StoredEntries.permissions(dir + "/sub", "G:CG:" + course));
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    // An empty course id counts as missing, just like an absent argument.
    TestHost.ToolRun run = TestHost.main(UpdateCourseAccessControlTool.class, "/library", "", "r");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("You must provide the path, courseId and perms."));
    // "read" is rejected because perms must be NONE or letters taken from r, w, d and m.
    run = TestHost.main(UpdateCourseAccessControlTool.class, "/library", "C1", "read");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("The perms must be equal to 'NONE' or a subset of 'rwdm'."));

    String id = TestHostData.unique("nocrs");
    // The id is unique, so no course has it and the tool fails before it changes anything.
    run = TestHost.run(new UpdateCourseAccessControlTool("/library", id, "r"));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("The course " + id + " does not exist."));
  }
}

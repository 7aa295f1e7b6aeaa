/*
 * Tests the folder creation tool: a new folder under a top-level area gets the permissions its
 * parent passes on and quota -1 with flag N. Path rules and their messages are then checked
 * through assertFails, each expecting exit 1.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;

import org.junit.Test;

public class DirectoryCreationToolTest
{
  @Test
  public void createsTheFolderWithThePermissionsItsParentPassesOn() throws Exception
  {
    String dir = "/institution/" + TestHostData.unique("dir");
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir)).exitCode);
    // Doubled and trailing slashes are accepted, and naming an existing folder again still exits
    // 0.
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir + "//sub/")).exitCode);
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir + "/sub")).exitCode);

    // The subfolder carries the system admin and authenticated-user rights passed down from its
    // parents.
    assertEquals("rwdm/rwdm", StoredEntries.permissions(dir + "/sub", "G:SR:SYSTEM_ADMIN"));
    assertEquals("r---/r---", StoredEntries.permissions(dir + "/sub", "AUTHENTICATED@PUBLIC"));
    assertEquals("-1/N", StoredEntries.quota(dir + "/sub"));
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    TestHost.ToolRun run = TestHost.main(DirectoryCreationTool.class);
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("You must provide the name of directory you wish to create."));

    String name = TestHostData.unique("dir");
    // The rejected paths are: one outside the top-level areas, one directly in /courses or
    // /library/eReserves, one with a missing parent, one without a leading slash, and one in an
    // unavailable content area.
    assertFails("/elsewhere/" + name, "Can only create subdirectories of one of the pregenerated top level directories.");
    assertFails("/courses/" + name, "Can not create subdirectory directly in '/courses'.");
    assertFails("/library/eReserves/" + name, "Can not create subdirectory directly in '/library/eReserves'.");
    assertFails("/institution/" + name + "/sub", "The parent directory /institution/" + name + " does not exist.");
    assertFails("institution/" + name, "The directory path is not valid.");
    assertFails("/users/..permissions../" + name, "because its content area is currently unavailable.");
    // None of the failed attempts left the institution folder behind.
    assertEquals(false, StoredEntries.exists("/institution/" + name));
  }

  /**
   * Runs the tool on the path and expects exit 1 with the message in the output; the output also
   * serves as the assertion message.
   */
  private static void assertFails(String dir, String message) throws Exception
  {
    TestHost.ToolRun run = TestHost.run(new DirectoryCreationTool(dir));
    assertEquals(run.output, 1, run.exitCode);
    assertTrue(run.output, run.output.contains(message));
  }
}

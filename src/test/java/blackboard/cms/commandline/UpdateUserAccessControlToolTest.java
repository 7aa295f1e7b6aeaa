/*
 * Checks that the user access tool gives "BB:U:<user id>" rights on a folder, on its subfolders
 * and on the files below it, and that "none" clears the rights on a single file. It also checks
 * the messages and exit code 1 for missing arguments, bad perms, an unknown user and a missing
 * path.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.user.User;

import org.junit.Test;

public class UpdateUserAccessControlToolTest
{
  @Test
  public void givesTheUserThePermissionsOnTheFolderAndEverythingBelow() throws Exception
  {
    String dir = "/institution/" + TestHostData.unique("acl");
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir)).exitCode);
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir + "/sub")).exitCode);
    // A file is stored below the folder so that the test can check that rights reach files as well
    // as folders.
    StoredEntries.storeFile(dir + "/sub", "a.txt", "alpha");
    User user = TestHostData.user("usr", "NONE");
    // The principal is built from the user's external id, not from the user name.
    String principal = "BB:U:" + user.getId().toExternalString();

    assertEquals(0, TestHost.run(new UpdateUserAccessControlTool(dir, user.getUserName(), "rw")).exitCode);
    assertEquals("rw--/rw--", StoredEntries.permissions(dir, principal));
    assertEquals("rw--/rw--", StoredEntries.permissions(dir + "/sub", principal));
    // A file reports one four-letter part, not the two parts that folders show.
    assertEquals("rw--", StoredEntries.permissions(dir + "/sub/a.txt", principal));

    // "none" in lower case is accepted. Aimed at the file, it sets only that file's rights.
    assertEquals(0, TestHost.run(new UpdateUserAccessControlTool(dir + "/sub/a.txt", user.getUserName(), "none")).exitCode);
    assertEquals("----", StoredEntries.permissions(dir + "/sub/a.txt", principal));
    // The parent folder keeps the rw that it got before, so changing a file does not change the
    // folder above it.
    assertEquals("rw--/rw--", StoredEntries.permissions(dir + "/sub", principal));
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    TestHost.ToolRun run = TestHost.main(UpdateUserAccessControlTool.class, "/institution", "someone");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("You must provide the path, username and perms."));
    // "rwx" fails because x is not one of r, w, d or m.
    run = TestHost.main(UpdateUserAccessControlTool.class, "/institution", "someone", "rwx");
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("The perms must be equal to 'NONE' or a subset of 'rwdm'."));

    String name = TestHostData.unique("nousr");
    run = TestHost.run(new UpdateUserAccessControlTool("/institution", name, "r"));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("The user " + name + " does not exist."));

    String missing = "/institution/" + TestHostData.unique("none");
    // The user exists here, so the failure comes only from the path: the tool needs the entry to
    // exist already.
    run = TestHost.run(new UpdateUserAccessControlTool(missing, TestHostData.user("usr", "NONE").getUserName(), "r"));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("The entry " + missing + " does not exist."));
  }
}

/*
 * Checks that the user folder tool creates /users/<username> owned by that user and that it sets
 * the folder's quota and its rights for authenticated users. It also checks the error messages,
 * including the case where an existing folder belongs to a user who has since been renamed. The
 * default quota comes from a system property only when the tool is started through main.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.user.User;

import org.junit.Test;

public class UserDirectoryCreationToolTest
{
  @Test
  public void createsTheHomeFolderOwnedByTheUser() throws Exception
  {
    User user = TestHostData.user("usr", "NONE");
    assertEquals(0, TestHost.run(new UserDirectoryCreationTool(user.getUserName())).exitCode);
    // A second run for the same user also exits with 0, so creating a folder that already exists
    // for its owner is not an error.
    assertEquals(0, TestHost.run(new UserDirectoryCreationTool(user.getUserName())).exitCode);

    String home = "/users/" + user.getUserName();
    assertEquals("BB:U:" + user.getId().toExternalString(), StoredEntries.owner(home));
    // Built with the constructor, the tool gives the folder the quota "-1/Y" in the form that
    // StoredEntries.quota renders.
    assertEquals("-1/Y", StoredEntries.quota(home));
    assertEquals("----/----", StoredEntries.permissions(home, "AUTHENTICATED@PUBLIC"));
  }

  @Test
  public void startedFromMainTheFolderGetsTheDefaultUserQuota() throws Exception
  {
    User user = TestHostData.user("usr", "NONE");
    // The property is cleared in finally so the quota does not leak into tests that run later in
    // the same JVM.
    System.setProperty("bbconfig.cs.docstore.user.quota", "1048576");
    try
    {
      assertEquals(0, TestHost.main(UserDirectoryCreationTool.class, user.getUserName()).exitCode);
    }
    finally
    {
      System.clearProperty("bbconfig.cs.docstore.user.quota");
    }
    // Through main the folder gets the property's value, 1048576, in place of -1.
    assertEquals("1048576/Y", StoredEntries.quota("/users/" + user.getUserName()));
  }

  @Test
  public void mistakesGiveTheirMessageAndExitCode() throws Exception
  {
    // main with no arguments fails with exit code 1.
    TestHost.ToolRun run = TestHost.main(UserDirectoryCreationTool.class);
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("You must provide the username for the user's directory you wish to create."));

    String name = TestHostData.unique("nousr");
    run = TestHost.run(new UserDirectoryCreationTool(name));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("The user " + name + " does not exist."));

    // the folder of a user that was renamed is not handed to a new user of the old name
    User old = TestHostData.user("usr", "NONE");
    assertEquals(0, TestHost.run(new UserDirectoryCreationTool(old.getUserName())).exitCode);
    // The first user's name gets the suffix _old, and a new users row takes over the old name, so
    // the name now belongs to someone other than the folder's owner.
    TestHost.sql("update users set user_id = '" + old.getUserName() + "_old' where user_id = '" + old.getUserName() + "'",
                 "insert into users (pk1, user_id, system_role) values (users_seq.nextval, '" + old.getUserName() + "', 'NONE')");
    run = TestHost.run(new UserDirectoryCreationTool(old.getUserName()));
    assertEquals(1, run.exitCode);
    assertTrue(run.output, run.output.contains("A folder containing '" + old.getUserName()
                                               + "' already exists and is owned by another user."));
    // The folder still belongs to the renamed user after the refused run.
    assertEquals("BB:U:" + old.getId().toExternalString(), StoredEntries.owner("/users/" + old.getUserName()));
  }
}

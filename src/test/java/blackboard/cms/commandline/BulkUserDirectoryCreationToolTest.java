/*
 * Runs the bulk user folder tool and checks that a live user's home folder is owned by BB:U: plus
 * their external id, while the user with row_status 2 and the guest get none.
 */
package blackboard.cms.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.data.user.User;

import org.junit.Test;

public class BulkUserDirectoryCreationToolTest
{
  @Test
  public void createsTheHomeFoldersOfTheUsersButTheGuest() throws Exception
  {
    User user = TestHostData.user("usr", "NONE");
    User deleted = TestHostData.user("del", "NONE");
    // Set straight in the table, so the tool must skip this user.
    TestHost.sql("update users set row_status = 2 where user_id = '" + deleted.getUserName() + "'");

    TestHost.ToolRun run = TestHost.run(new BulkUserDirectoryCreationTool());
    assertEquals(run.output, 0, run.exitCode);
    assertEquals("BB:U:" + user.getId().toExternalString(), StoredEntries.owner("/users/" + user.getUserName()));
    assertFalse(StoredEntries.exists("/users/" + deleted.getUserName()));
    assertFalse(StoredEntries.exists("/users/guest"));
  }
}

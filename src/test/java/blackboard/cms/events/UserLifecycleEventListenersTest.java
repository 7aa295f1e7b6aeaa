/*
 * Checks that the project's user listeners react to host user lifecycle events fired through
 * UserLifecycleEventManager. A rename moves the user's content-system folder and its files to the
 * new name, and a delete removes the principal's home folder lookup. Before each test a plain user
 * is made and a system admin is entered without a course; after each test the session is left.
 */
package blackboard.cms.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestCourseContent;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BlackboardUser;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.IDocumentManager.DuplicateFileHandling;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.user.event.UserLifecycleEvent;
import blackboard.platform.user.event.UserLifecycleEventManager;
import blackboard.platform.user.event.UserLifecycleEventProperty;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The project's user listeners, handed the host's user events through the extension registry. */
public class UserLifecycleEventListenersTest
{
  /**
   * The user under test, made fresh before each test.
   */
  private User user;

  @Before
  public void enter() throws Exception
  {
    user = TestHostData.user("renamed", "NONE");
    // A null course enters the admin without a course context.
    TestHostData.enter(TestHostData.user("useradmin", "SYSTEM_ADMIN"), null);
  }

  @After
  public void leave()
  {
    TestHostData.leave();
  }

  @Test
  public void aRenamedUserKeepsHisFolderAndFilesUnderTheNewName() throws Exception
  {
    String oldName = user.getUserName();
    String newName = oldName + "_new";
    DocumentManagerEx docs = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
    String home = BridelinUserDir.createUserDirectory(user);
    // ThrowError makes the call fail rather than rename or replace if the file already exists.
    docs.createFile(home, "notes.txt", new ByteArrayInputStream("notes".getBytes("UTF-8")),
                    DuplicateFileHandling.ThrowError);
    // The user row is renamed in the database before the event fires. The event carries the old
    // and new name under the UserName property.
    TestHost.sql("update users set user_id = '" + newName + "' where user_id = '" + oldName + "'");

    assertTrue(UserLifecycleEventManager.fireEvent(new UserLifecycleEvent(UserLifecycleEvent.EventType.UPDATE,
        user.getId(), Arrays.asList(new UserLifecycleEventProperty("UserName", oldName, newName)))));
    // The old folder is gone, and the file is found by its path under the new name.
    assertNull(TestHostData.entry(home));
    assertEquals("/users/" + newName + "/notes.txt", TestHostData.entry("/users/" + newName + "/notes.txt").getName());
  }

  @Test
  public void aDeletedUserLosesHisPrincipalsHomeFolder() throws Exception
  {
    String home = BridelinUserDir.createUserDirectory(user);
    // The lookup is keyed by the principal id derived from the user's id, and its home directory
    // is the folder just made.
    String principal = "select home_directory from xyf_principal_lookups where principal_id = '"
                       + BlackboardUser.bbUserIdToBridelinPrincipalID(user.getId()) + "'";
    assertEquals(home, TestCourseContent.query(principal));

    // A DELETE event carries no properties, only the user's id.
    assertTrue(UserLifecycleEventManager.fireEvent(new UserLifecycleEvent(UserLifecycleEvent.EventType.DELETE,
        user.getId(), null)));
    // After the delete no lookup row remains for the principal.
    assertNull(TestCourseContent.query(principal));
  }
}

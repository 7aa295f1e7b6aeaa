/*
 * Tests the access-control entry points against a running test host: each test makes a fresh
 * directory with the directory tool, stores permissions through AccessControl inside an entered
 * context, and reads back a permission string for a principal from StoredEntries. The context is
 * released before the first test checks the stored strings; the second test checks inside the
 * context.
 */
package blackboard.cms.apis;

import static org.junit.Assert.assertEquals;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.commandline.DirectoryCreationTool;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.platform.context.ContextManager;

import java.util.Arrays;

import org.junit.Test;

public class AccessControlTest
{
  @Test
  public void newEntriesBelowInheritThePermissionsOnlyWhenAsked() throws Exception
  {
    String dir = "/institution/" + TestHostData.unique("acl");
    // An exit code of 0 means the tool made the directory; every later check depends on it.
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir)).exitCode);
    Course course = TestHostData.course("crs");
    // Course-role principals are looked up by this "G:CR:<courseId>:<ROLE>" id, one per role, so
    // the student and instructor entries can be checked separately.
    String student = "G:CR:" + course.getCourseId() + ":STUDENT";
    String instructor = "G:CR:" + course.getCourseId() + ":INSTRUCTOR";

    ContextManager cm = TestHost.enterContext();
    try
    {
      // The student gets only the first two flags set and the last flag false, so the expected
      // string has letters only in its first half.
      AccessControl.updateAccessControlForCourseRole(dir, course, CourseMembership.Role.STUDENT, true, true, false,
                                                     false, false);
      AccessControl.updateAccessControlForCourseRole(dir, course, CourseMembership.Role.INSTRUCTOR, true, true, true,
                                                     true, true);
    }
    finally
    {
      // Released in finally so a failing update does not leave the context held for later tests.
      cm.releaseContext();
    }
    assertEquals("rw--/----", StoredEntries.permissions(dir, student));
    assertEquals("rwdm/rwdm", StoredEntries.permissions(dir, instructor));

    // A subdirectory made after the permissions were set shows what carries down: the student
    // entry, stored with the last flag false, is expected empty, while the instructor's full set
    // is expected to appear below.
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir + "/new")).exitCode);
    assertEquals("----/----", StoredEntries.permissions(dir + "/new", student));
    assertEquals("rwdm/rwdm", StoredEntries.permissions(dir + "/new", instructor));
  }

  @Test
  public void onlyAUserWhoMayManageAnEntryGivesOthersPermissionsOnIt() throws Exception
  {
    String dir = "/institution/" + TestHostData.unique("acl");
    assertEquals(0, TestHost.run(new DirectoryCreationTool(dir)).exitCode);
    User reader = TestHostData.user("acl", "NONE");
    User manager = TestHostData.user("acl", "NONE");
    User other = TestHostData.user("acl", "NONE");
    // The user principal id is what StoredEntries is keyed by, unlike the user names passed to the
    // update calls.
    String otherId = AccessControl.getPrincipalIdForUser(other);

    ContextManager cm = TestHost.enterContext();
    try
    {
      // The reader gets read only; the manager below gets read plus the fourth flag, which the
      // test name ties to managing the entry.
      AccessControl.updateAccessControlForUser(dir, reader.getUserName(), true, false, false, false);
      AccessControl.updateAccessControlForUser(dir, manager.getUserName(), true, false, false, true);
      // The reader asks to give all four permissions to another user; the next check expects no
      // entry at all for that user.
      AccessControl.updateAccessControlForUsers(reader, Arrays.asList(dir), Arrays.asList(other.getUserName()), true,
                                                true, true, true);
      assertEquals(null, StoredEntries.permissions(dir, otherId));
      // The same request from the manager, asking only for read, is expected to store "r---/----".
      AccessControl.updateAccessControlForUsers(manager, Arrays.asList(dir), Arrays.asList(other.getUserName()), true,
                                                false, false, false);
      assertEquals("r---/----", StoredEntries.permissions(dir, otherId));
    }
    finally
    {
      cm.releaseContext();
    }
  }
}

/*
 * Walks one folder through grant, revoke and purge of read permission, both for a single user and
 * for a course's members. The owner makes the changes in their own context, while the canRead
 * helper re-enters as each other user and checks whether a lookup of the folder returns anything.
 * Grants to the other user and to the course let both the other user and the enrolled student
 * read, while an unenrolled outsider cannot; revoking both removes that access. The security
 * manager and resource obtained at the start are reused across contexts.
 */
package blackboard.cms.platform.contentsystem.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.manager.SecurityManager.PermissionType;
import blackboard.platform.contentsystem.service.ContentSystemServiceEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import org.junit.Test;

public class SecurityManagerImplTest
{
  @Test
  public void grantsAndRevokesPermissionsOfAUserAndOfACoursesMembers() throws Exception
  {
    User owner = TestHostData.user("owner", "NONE");
    User other = TestHostData.user("other", "NONE");
    User student = TestHostData.user("student", "NONE");
    User outsider = TestHostData.user("outsider", "NONE");
    Course course = TestHostData.course("seccourse");
    // Only the student is enrolled. The outsider stays outside the course, which tells a course
    // grant apart from a wider one.
    TestHostData.enrol(course, student, "STUDENT");

    TestHostData.enter(owner, null);
    ContentSystemServiceEx cs = ContentSystemServiceExFactory.getInstance();
    SecurityManagerImpl security = (SecurityManagerImpl) cs.getSecurityManagerEx();
    String folder;
    Resource res;
    try
    {
      String home = BridelinUserDir.createUserDirectory(owner);
      folder = ((DocumentManagerImpl) cs.getDocumentManagerEx()).createFolder(home, "shared").getLocation();
      res = cs.getDocumentManagerEx().getDocument(folder);
      // The owner has read and write on a folder created in their own home without any grant.
      assertTrue(security.userHasPermissions(owner, res, PermissionType.Readable, PermissionType.Writeable));
      assertFalse(security.userHasPermissions(other, res, PermissionType.Readable));

      security.grantPermissions(folder, other, PermissionType.Readable);
      // Granting to the course is expected to reach its enrolled student without a per-user grant.
      security.grantPermissions(folder, course, PermissionType.Readable);
      assertTrue(security.userHasPermissions(other, res, PermissionType.Readable));
      // A read grant gives read only; write stays denied.
      assertFalse(security.userHasPermissions(other, res, PermissionType.Writeable));
    }
    finally
    {
      TestHostData.leave();
    }
    // canRead enters its own context, so it is called only after the owner's context is left.
    assertTrue(canRead(other, folder));
    assertTrue(canRead(student, folder));
    assertFalse(canRead(outsider, folder));

    TestHostData.enter(owner, null);
    try
    {
      security.revokePermissions(folder, other, PermissionType.Readable);
      security.revokePermissions(folder, course, PermissionType.Readable);
      assertFalse(security.userHasPermissions(other, res, PermissionType.Readable));
    }
    finally
    {
      TestHostData.leave();
    }
    assertFalse(canRead(other, folder));
    assertFalse(canRead(student, folder));
    // each change went to the permissions statistics
    assertEquals(4, DocumentManagerImplTest.count("select count(*) from cms_perms_mods where location = '" + folder
                                                  + "'"));

    TestHostData.enter(owner, null);
    try
    {
      security.grantPermissions(folder, other, PermissionType.Readable);
      // Purge follows straight after a fresh read grant, so the check below shows that it removes
      // that grant as well.
      security.purgePermissions(folder, other);
    }
    finally
    {
      TestHostData.leave();
    }
    assertFalse("a purge removes the user's access entry", canRead(other, folder));
  }

  /**
   * Access is judged by getDocument returning non-null in the given user's own context. The test
   * leaves its own context before each call.
   */
  private static boolean canRead(User user, String location) throws Exception
  {
    TestHostData.enter(user, null);
    ContentSystemServiceEx cs = ContentSystemServiceExFactory.getInstance();
    try
    {
      return cs.getDocumentManagerEx().getDocument(location) != null;
    }
    finally
    {
      TestHostData.leave();
    }
  }
}

/*
 * Checks the folders and permissions the storage setup creates. It reads the stored permission
 * strings of top-level folders for the administrator and public principals. It also checks that an
 * organisation's folders are made under /orgs, without a library folder, and are kept as they are
 * when made again.
 */
package blackboard.cms.bridelin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import blackboard.cms.StoredEntries;
import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.apis.AccessControl;
import blackboard.cms.apis.DirectoryStructure;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.platform.context.ContextManager;

import org.junit.Test;

public class BridelinSetupTest
{
  @Test
  public void customTopFoldersGiveNeitherWriteToTheAdministratorNorReadBelowToEveryone() throws Exception
  {
    assertEquals("r--m/rwdm", StoredEntries.permissions("/courses", "G:SR:SYSTEM_ADMIN"));
    assertEquals("r---/----", StoredEntries.permissions("/courses", "AUTHENTICATED@PUBLIC"));
    assertEquals("r---/----", StoredEntries.permissions("/library/eReserves", "AUTHENTICATED@PUBLIC"));
    assertEquals("rw-m/rwdm", StoredEntries.permissions("/institution", "G:SR:SYSTEM_ADMIN"));
    assertEquals("r---/r---", StoredEntries.permissions("/institution", "AUTHENTICATED@PUBLIC"));
    assertEquals("r---/r---", StoredEntries.permissions("/library/Library Content", "AUTHENTICATED@PUBLIC"));
    // A principal with no entry on the folder gives null.
    assertNull(StoredEntries.permissions("/internal", "AUTHENTICATED@PUBLIC"));
  }

  @Test
  public void anOrganisationGetsItsFolderInOrgsWithoutLibraryFolderAndExistingFoldersStayAsTheyAre() throws Exception
  {
    Course org = TestHostData.organization("org");
    String id = org.getCourseId();
    String student = "G:CR:" + id + ":STUDENT";

    // The folder calls need an entered context, released in the finally.
    ContextManager cm = TestHost.enterContext();
    try
    {
      DirectoryStructure.createCourseDirectories(org);
      assertEquals("-1/Y", StoredEntries.quota("/orgs/" + id));
      assertEquals("r---/r---", StoredEntries.permissions("/orgs/" + id, student));
      assertFalse(StoredEntries.exists("/library/eReserves/" + id));

      // Changes the student role's permissions by hand; the second creation run below must keep
      // them, giving rw--/rw-- instead of the r---/r--- it set first.
      AccessControl.updateAccessControlForCourseRole("/orgs/" + id, org, CourseMembership.Role.STUDENT, true, true,
                                                     false, false, true);
      DirectoryStructure.createCourseDirectories(org);
      assertEquals("rw--/rw--", StoredEntries.permissions("/orgs/" + id, student));
    }
    finally
    {
      cm.releaseContext();
    }
  }
}

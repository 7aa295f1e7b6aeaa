/*
 * Checks the rules that decide, for a content-system path, whether its area is enabled, can take
 * new content, can be searched or shown, and whether a user may delete an area. It also checks the
 * licence check on saving artifact files. Area and recycle-bin flags and the manager's saved
 * availability are shared global settings. So each test that changes one puts it back in a finally
 * block. Calls that depend on the current user and course sit between TestHostData.enter and
 * leave, and leave also runs in finally so a failed assertion cannot carry the session into the
 * next test.
 */
package blackboard.cms.managecontentarea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.cms.util.PermissionUtil;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemSettings;

import org.junit.Test;

public class ContentAreaAvailabilityTest
{
  @Test
  public void settingsFileOpensTheAreasWhileTheLicenceCheckRefusesArtifactsOutsideCourses() throws Exception
  {
    // The test relies on the configuration already setting this property to "true" rather than
    // setting it itself; the area checks that follow assume it.
    assertEquals("true", ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.cs.area.ereserve.available"));
    assertTrue(ContentAreaUtil.isContentAreaEnabled("/library/eReserves/c1"));
    assertTrue(ContentAreaUtil.canAddContentToContentArea("/library/eReserves/c1"));
    assertTrue(ContentAreaUtil.canFolderAreaBeDisplayed("/courses/c1"));
    assertTrue(ContentSystemSettings.Feature.Artifacts.isAvailable());

    // With the "NONE" system role, only the instructor enrolment can grant the right. So entering
    // without a course is expected to refuse artifact saving, and entering with the course to
    // allow it.
    User teacher = TestHostData.user("lic", "NONE");
    Course course = TestHostData.course("lic");
    TestHostData.enrol(course, teacher, "INSTRUCTOR");
    TestHostData.enter(teacher, null);
    try
    {
      assertFalse(ContentSystemServiceExFactory.getInstance().canSaveArtifactFiles());
    }
    finally
    {
      TestHostData.leave();
    }
    TestHostData.enter(teacher, course);
    try
    {
      assertTrue(ContentSystemServiceExFactory.getInstance().canSaveArtifactFiles());
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void administratorTurnsAddingContentOffAndOnButCannotHideAnAreaWithFolders() throws Exception
  {
    User admin = TestHostData.user("areaadmin", "SYSTEM_ADMIN");
    Course course = TestHostData.course("area");
    ManageContentAreaAvailabilityManager manager = ManageContentAreaAvailabilityManager.getInstance();
    TestHostData.enter(admin, null);
    try
    {
      // This puts a folder under the courses area, which is what makes the later attempt to hide
      // that area fail.
      ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().findOrCreateCourseHomeDirectory(course);
      ContentAreaAvailabilitySettings before = manager.getContentAreaAvailabilitySettings();
      assertTrue(before.isCoursesAvailable() && before.isAllowLibraryAddContent());

      // Each save takes a complete request, so starting from allOn leaves only the flag under test
      // different from the default state.
      UserRequest request = allOn();
      request.setAllowLibraryAddContent(false);
      manager.saveContentAreaAvailabilitySettings(request);
      assertFalse(manager.getContentAreaAvailabilitySettings().isAllowLibraryAddContent());
      assertFalse(ContentAreaUtil.canAddContentToContentArea("/library/x"));
      // Turning off adding in the library leaves the courses area open to new content.
      assertTrue(ContentAreaUtil.canAddContentToContentArea("/courses/x"));

      request = allOn();
      request.setIsCoursesAvailable(false);
      try
      {
        manager.saveContentAreaAvailabilitySettings(request);
        fail("an area holding folders cannot be hidden");
      }
      catch (RuntimeException expected)
      {
        // The saved settings still show courses as available. The library flag, which this refused
        // request had turned back on, reads true, so the test expects that part of the same
        // request to have taken effect.
        assertTrue(manager.getContentAreaAvailabilitySettings().isCoursesAvailable());
        assertTrue(manager.getContentAreaAvailabilitySettings().isAllowLibraryAddContent());
      }
    }
    finally
    {
      // Restores every flag even when an assertion failed, so later tests start from the default
      // state.
      manager.saveContentAreaAvailabilitySettings(allOn());
      TestHostData.leave();
    }
  }

  @Test
  public void hiddenAreaCannotBeReadSearchedOrAddedTo() throws Exception
  {
    // This flag is global, so the finally block turns it back on before the assertions about other
    // paths run.
    ContentSystemSettings.Area.Organization.setIsAvailable(false);
    try
    {
      assertFalse(ContentAreaUtil.isContentAreaEnabled("/orgs/o1"));
      assertTrue(ContentAreaUtil.canAddContent("/orgs/o1"));
      assertFalse(ContentAreaUtil.canAddContentToContentArea("/orgs/o1"));
      assertFalse(ContentAreaUtil.isSearchablePath("/orgs/o1"));
      assertFalse(ContentAreaUtil.canFolderAreaBeDisplayed("/orgs/o1"));
    }
    finally
    {
      ContentSystemSettings.Area.Organization.setIsAvailable(true);
    }
    // The root and /internal paths count as enabled, while paths under the permission folder do
    // not.
    assertTrue(ContentAreaUtil.isContentAreaEnabled("/"));
    assertTrue(ContentAreaUtil.isContentAreaEnabled("/internal/x"));
    assertFalse(ContentAreaUtil.isContentAreaEnabled(PermissionUtil.getPermissionFolderName() + "/x"));
    assertFalse(ContentAreaUtil.canAddContent("/nowhere/x"));
  }

  @Test
  public void recycleBinsAreSearchedOnlyWhenEnabledAndAskedFor() throws Exception
  {
    // This is a file inside the course recycle bin, built from the configured bin name.
    String inBin = "/courses/c1/" + ContentSystemSettings.Docstore.getRecycleBinName() + "/a.txt";
    assertTrue(ContentAreaUtil.isSearchablePath("/courses/c1/a.txt"));
    // While the course recycle bin is off, bin paths are not searchable even when bins are asked
    // for. Once it is on, only the two-argument call with true includes them; the one-argument
    // form still excludes them.
    assertFalse(ContentAreaUtil.isSearchablePath(inBin, true));
    ContentSystemSettings.RecycleBin.Course.setIsAvailable(true);
    try
    {
      assertTrue(ContentAreaUtil.isRecycleBinEnabled("/courses/c1"));
      assertTrue(ContentAreaUtil.isSearchablePath(inBin, true));
      assertFalse(ContentAreaUtil.isSearchablePath(inBin));
    }
    finally
    {
      ContentSystemSettings.RecycleBin.Course.setIsAvailable(false);
    }
    // Paths under /internal have no recycle bin enabled.
    assertFalse(ContentAreaUtil.isRecycleBinEnabled("/internal/x"));
  }

  @Test
  public void onlyAnAdministratorDeletesAreasAndOnlyKnownSubAreasAreDeleted() throws Exception
  {
    User admin = TestHostData.user("deladmin", "SYSTEM_ADMIN");
    User user = TestHostData.user("deluser", "NONE");
    assertTrue(ContentAreaUtil.canDeleteContentArea(admin));
    assertFalse(ContentAreaUtil.canDeleteContentArea(user));
    // A null user is refused rather than causing an error.
    assertFalse(ContentAreaUtil.canDeleteContentArea(null));

    TestHostData.enter(user, null);
    try
    {
      // The session is the plain user's, so only that user's home counts as an internal sub-area;
      // the admin's home does not. deleteSubContentArea then removes the user's home and leaves
      // the admin's in place.
      String home = BridelinUserDir.createUserDirectory(user);
      String otherHome = BridelinUserDir.createUserDirectory(admin);
      assertTrue(ContentAreaUtil.isInternalSubContentArea(home));
      assertFalse(ContentAreaUtil.isInternalSubContentArea(otherHome));
      ContentAreaUtil.deleteSubContentArea(otherHome);
      ContentAreaUtil.deleteSubContentArea(home);
      assertNull(TestHostData.entry(home));
      assertTrue(TestHostData.entry(otherHome) != null);
    }
    finally
    {
      TestHostData.leave();
    }
  }

  /**
   * Every availability and add-content flag is on, which is the state the tests expect to find and
   * put back.
   */
  private static UserRequest allOn()
  {
    UserRequest r = new UserRequest();
    r.setIsUsersAvailable(true);
    r.setIsCoursesAvailable(true);
    r.setIsOrgsAvailable(true);
    r.setIsInstAvailable(true);
    r.setIsLibraryAvailable(true);
    r.setAllowUsersAddContent(true);
    r.setAllowCoursesAddContent(true);
    r.setAllowOrgsAddContent(true);
    r.setAllowInstAddContent(true);
    r.setAllowLibraryAddContent(true);
    return r;
  }
}

/*
 * Checks the content system home page and the workflow notification opt-out that the
 * PersonalSettingsManager singleton keeps for whichever user TestHostData has entered. Each test
 * makes its own user, enters as that user and leaves in a finally block, so no test runs as
 * another test's user. The tests build a UserRequest from a folder path, a bookmark id, a flag for
 * going back to the system default, and the current home page. A home page is read back to check
 * its type, display value, registry value or state. Removing it, or deleting its folder, makes the
 * read give null, which stands for the default.
 */
package blackboard.cms.personalsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.cms.TestHostData;
import blackboard.cms.bookmark.Bookmark;
import blackboard.cms.bookmark.BookmarkManager;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.cms.managecontentarea.DisabledContentAreaException;
import blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImpl;
import blackboard.data.user.User;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ContentSystemSettings;

import org.junit.Test;

public class PersonalSettingsManagerTest
{
  /**
   * Shared by all tests; its calls act on the user entered at that moment, so they belong between
   * enter and leave.
   */
  private static final PersonalSettingsManager SETTINGS = PersonalSettingsManager.getInstance();

  @Test
  public void homePageIsAFolderABookmarkOrTheBookmarkListAndCanBeRemoved() throws Exception
  {
    User user = TestHostData.user("homepage", "NONE");
    TestHostData.enter(user, null);
    try
    {
      String projects = folder(user, "projects");
      // A new user has no home page yet, so the read gives null.
      assertNull(SETTINGS.getCSHomePage());

      SETTINGS.setCSHomePage(new UserRequest(projects, null, false, null));
      CSHomePage page = SETTINGS.getCSHomePage();
      assertEquals(CSHomePage.CSHOME_PAGE_TYPE.FOLDER, page.getHomePageType());
      assertEquals(projects, page.getDisplayValue());
      // The display value is the folder path, while the registry value is "FOLDER:" followed by
      // the folder's entry id.
      assertEquals("FOLDER:" + TestHostData.entry(projects).getEntryID(), page.getRegistryValue());

      Bookmark mark = new Bookmark();
      mark.setUserId(user.getId());
      mark.setTitle("Projects");
      mark.setFileEntryPath(projects);
      // The bookmark gets its id only when saved, and that id in external form is what the request
      // carries.
      BookmarkManager.save(mark);
      String markId = mark.getId().toExternalString();
      SETTINGS.setCSHomePage(new UserRequest(null, markId, false, null));
      page = SETTINGS.getCSHomePage();
      assertEquals(CSHomePage.CSHOME_PAGE_TYPE.BOOKMARK, page.getHomePageType());
      // The state joins the bookmark id and the path it points to with "_": id M and path P give
      // "M_P".
      assertEquals(markId + "_" + projects, page.getHomePageState());

      // The listing-page constant, passed as the bookmark id, selects the list of all bookmarks
      // instead of one bookmark.
      SETTINGS.setCSHomePage(new UserRequest(null, CSHomePage.BOOKMARK_LISTING_PAGE_ID, false, null));
      assertEquals(CSHomePage.CSHOME_PAGE_TYPE.BOOKMARK_LISTING_PAGE, SETTINGS.getCSHomePage().getHomePageType());

      SETTINGS.removeCSHomePage();
      assertNull(SETTINGS.getCSHomePage());
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void homePageInADisabledAreaIsRefused() throws Exception
  {
    User user = TestHostData.user("homerules", "NONE");
    TestHostData.enter(user, null);
    try
    {
      String kept = folder(user, "kept");
      // A valid home page is set first, so the test can see that the refused request leaves it in
      // place.
      SETTINGS.setCSHomePage(new UserRequest(kept, null, false, null));
      // A global setting: it is restored in the catch and again in the finally, so later tests
      // find the area available.
      ContentSystemSettings.Area.User.setIsAvailable(false);
      try
      {
        SETTINGS.setCSHomePage(new UserRequest(BridelinUserDir.getUserHomeDirectory(user), null, false, null));
        fail("a folder of a disabled content area is no home page");
      }
      catch (DisabledContentAreaException expected)
      {
        // Restored at once, so the reads below run with the area available again; the finally
        // covers the case where no exception came.
        ContentSystemSettings.Area.User.setIsAvailable(true);
      }
      assertEquals(kept, SETTINGS.getCSHomePage().getDisplayValue());

      // Deleting the folder that is the home page makes the read fall back to null instead of a
      // dangling path.
      ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().remove(kept);
      assertNull("a deleted home folder gives the default", SETTINGS.getCSHomePage());
    }
    finally
    {
      ContentSystemSettings.Area.User.setIsAvailable(true);
      TestHostData.leave();
    }
  }

  @Test
  public void requestSavesAHomePageOnlyWhenItChanges() throws Exception
  {
    User user = TestHostData.user("homereq", "NONE");
    TestHostData.enter(user, null);
    try
    {
      String docs = folder(user, "docs");
      // With neither a folder nor a bookmark there is nothing to save.
      assertFalse(new UserRequest(null, null, false, null).isSavingCustomCSHomePage());
      // The default flag wins over the folder: the request is a reset, not a custom home page.
      assertFalse(new UserRequest(docs, null, true, null).isSavingCustomCSHomePage());
      assertTrue(new UserRequest(docs, null, true, null).isChangingCSHomePageToSystemDefault());
      assertTrue(new UserRequest(docs, null, false, null).isSavingCustomCSHomePage());

      SETTINGS.setCSHomePage(new UserRequest(docs, null, false, null));
      // The fourth argument equal to the requested folder means no change, so nothing is saved; on
      // the next line "/sub" makes them differ.
      assertFalse(new UserRequest(docs, null, false, docs).isSavingCustomCSHomePage());
      assertTrue(new UserRequest(docs + "/sub", null, false, docs).isSavingCustomCSHomePage());
    }
    finally
    {
      TestHostData.leave();
    }
  }

  @Test
  public void workflowNotificationOptOutIsKeptPerUser() throws Exception
  {
    User user = TestHostData.user("optout", "NONE");
    User other = TestHostData.user("optin", "NONE");
    TestHostData.enter(user, null);
    try
    {
      assertFalse(SETTINGS.getWorkflowNotificationOptOut());
      SETTINGS.setWorklfowNotificationsOptOut(true);
      assertTrue(SETTINGS.getWorkflowNotificationOptOut());
      assertTrue(SETTINGS.getWorkflowNotificationOptOut(user.getId()));
      // The opt-out is stored per user id, so setting it for one user leaves the other at false.
      assertFalse(SETTINGS.getWorkflowNotificationOptOut(other.getId()));
      SETTINGS.setWorklfowNotificationsOptOut(false);
      assertFalse(SETTINGS.getWorkflowNotificationOptOut());
    }
    finally
    {
      TestHostData.leave();
    }
  }

  /** A new folder in the user's home folder (which is made first if needed). */
  private static String folder(User user, String name) throws Exception
  {
    // The user's home path; the new folder goes directly under it.
    String home = BridelinUserDir.createUserDirectory(user);
    ((DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx()).createFolder(home, name);
    // The path is built by joining with "/": home H and name "projects" give "H/projects".
    return home + "/" + name;
  }
}

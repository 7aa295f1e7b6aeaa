/*
 * Checks that loading a user's bookmarks returns only that user's top-level bookmarks, sorted by
 * title. Folder bookmarks count as top level, while a bookmark with a parent and another user's
 * bookmark are left out.
 */
package blackboard.cms.platform.contentsystem.manager.impl;

import static org.junit.Assert.assertEquals;

import blackboard.cms.TestHostData;
import blackboard.cms.bookmark.Bookmark;
import blackboard.cms.bookmark.BookmarkManager;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.data.IBookmark;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BookmarkManagerImplTest
{
  @Test
  public void listsAUsersTopLevelBookmarksByTitle() throws Exception
  {
    User user = TestHostData.user("marker", "NONE");
    User other = TestHostData.user("othermarker", "NONE");
    save(user, "Zeta", "/users/" + user.getUserName() + "/z.txt", false, null);
    // A folder bookmark has no file path.
    Bookmark folder = save(user, "Folder", null, true, null);
    save(user, "Inside", "/users/" + user.getUserName() + "/i.txt", false, folder.getId());
    save(user, "Alpha", "/courses", false, null);
    save(other, "Other", "/users/" + other.getUserName(), false, null);

    // The bookmarks are saved before entering as the user, so the load only reads them.
    TestHostData.enter(user, null);
    try
    {
      List<String> titles = new ArrayList<String>();
      for (IBookmark bookmark : ContentSystemServiceExFactory.getInstance().getBookmarkManager()
          .loadBookmarksByUserId(user.getId()))
      {
        titles.add(bookmark.getTitle());
      }
      // Alphabetical, although "Zeta" was saved first; "Inside" has a parent and "Other" belongs
      // to another user, so neither is listed.
      assertEquals(Arrays.asList("Alpha", "Folder", "Zeta"), titles);
    }
    finally
    {
      TestHostData.leave();
    }
  }

  private static Bookmark save(User user, String title, String path, boolean folder, Id parentId) throws Exception
  {
    Bookmark bookmark = new Bookmark();
    bookmark.setUserId(user.getId());
    bookmark.setTitle(title);
    bookmark.setFileEntryPath(path);
    bookmark.setFolderInd(folder);
    // Without a parent id the bookmark stays at top level.
    if (parentId != null)
    {
      bookmark.setParentId(parentId);
    }
    BookmarkManager.save(bookmark);
    return bookmark;
  }
}

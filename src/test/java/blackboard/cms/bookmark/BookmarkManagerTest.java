/*
 * Checks BookmarkManager against stored rows. Bookmarks are filed for two users, then loaded
 * top-level, by parent, as folders and by user, then edited and deleted by id and by user. A
 * second test rewrites a row to name its file by entry id, moves that folder, and checks that
 * loading gives the new path and rewrites the row. Results are compared as title lists built by
 * the helpers.
 */
package blackboard.cms.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.cms.TestHost;
import blackboard.cms.TestHostData;
import blackboard.cms.bridelin.impl.BridelinUserDir;
import blackboard.cms.platform.contentsystem.manager.impl.DocumentManagerImpl;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BookmarkManagerTest
{
  @Test
  public void bookmarksAreFiledInFoldersListedChangedAndDeleted() throws Exception
  {
    User user = TestHostData.user("marks", "NONE");
    User other = TestHostData.user("othermarks", "NONE");
    Bookmark maths = bookmark(user, "Maths", null, true, null);
    Bookmark art = bookmark(user, "Art", null, true, null);
    // Notes and Algebra are filed under Maths, so the top-level list below leaves them out; the
    // other user's bookmark never shows in this user's lists.
    Bookmark notes = bookmark(user, "Notes", maths.getId(), false, "/users/x/notes");
    bookmark(user, "Algebra", maths.getId(), true, null);
    bookmark(user, "Home", null, false, "/users/x");
    bookmark(other, "Other", null, false, "/users/y");

    assertEquals("[Art, Home, Maths]", titles(BookmarkManager.loadTopLevelByUserId(user.getId())));
    assertEquals("[Algebra, Notes]", titles(BookmarkManager.loadByParentId(maths.getId())));
    // Kept in load order, unlike titles(), so the check below can test where the loader puts Art
    // against Maths; Algebra's place is left unchecked.
    String folders = ordered(BookmarkManager.loadBookmarkFolderByUserId(user.getId()));
    assertEquals("[Algebra, Art, Maths]", titles(BookmarkManager.loadBookmarkFolderByUserId(user.getId())));
    assertTrue(folders.indexOf("Art") < folders.indexOf("Maths"));
    // Five: Maths, Art, Notes, Algebra and Home; the other user's bookmark does not count.
    assertEquals(5, BookmarkManager.loadByUserId(user.getId()).size());

    Bookmark loaded = BookmarkManager.loadById(notes.getId());
    assertEquals("/users/x/notes", loaded.getFileEntryPath());
    loaded.setParentId(art.getId());
    loaded.setTitle("Sketch notes");
    BookmarkManager.save(loaded);
    assertEquals("[Sketch notes]", titles(BookmarkManager.loadByParentId(art.getId())));

    BookmarkManager.deleteById(notes.getId());
    assertNull(BookmarkManager.loadById(notes.getId()));
    // Removes the user's remaining four bookmarks but must leave the other user's one.
    BookmarkManager.deleteByUserId(user.getId());
    assertTrue(BookmarkManager.loadByUserId(user.getId()).isEmpty());
    assertEquals(1, BookmarkManager.loadByUserId(other.getId()).size());
  }

  @Test
  public void bookmarkStoredByEntryIdFollowsItsFolderAndIsStoredByPathFromThen() throws Exception
  {
    User user = TestHostData.user("markmove", "NONE");
    TestHostData.enter(user, null);
    try
    {
      String home = BridelinUserDir.createUserDirectory(user);
      DocumentManagerImpl docs = (DocumentManagerImpl) ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
      docs.createFolder(home, "draft");
      Bookmark mark = bookmark(user, "Draft", null, false, home + "/draft");
      String entryId = TestHostData.entry(home + "/draft").getEntryID();
      // Clears the stored path and names the folder by its entry id instead, so the load after the
      // move must find the path from the entry.
      TestHost.sql("update cms_bookmarks set file_entry_path = null, file_entry_id = '" + entryId + "' where pk1 = "
                   + pk1(mark.getId()));
      docs.move(home + "/draft", home + "/final", blackboard.platform.contentsystem.manager.IDocumentManager
          .DuplicateFileHandling.ThrowError);

      assertEquals(home + "/final", BookmarkManager.loadById(mark.getId()).getFileEntryPath());
      // Matches only if loading stored the new path and cleared the entry id in the row; the title
      // check below proves that row was rewritten.
      TestHost.sql("update cms_bookmarks set title = 'Final' where pk1 = " + pk1(mark.getId())
                   + " and file_entry_id is null and file_entry_path = '" + home + "/final'");
      assertEquals("Final", BookmarkManager.loadById(mark.getId()).getTitle());
    }
    finally
    {
      TestHostData.leave();
    }
  }

  /**
   * Saves a bookmark with the given fields; callers read getId() afterwards, so save must assign
   * the id. A null parent leaves the parent unset, giving a top-level bookmark.
   */
  private static Bookmark bookmark(User user, String title, Id parent, boolean folder, String path) throws Exception
  {
    Bookmark b = new Bookmark();
    b.setUserId(user.getId());
    b.setTitle(title);
    b.setFolderInd(folder);
    b.setFileEntryPath(path);
    if (parent != null)
    {
      b.setParentId(parent);
    }
    BookmarkManager.save(b);
    return b;
  }

  /**
   * Takes the number between the underscores of an external id: "_123_1" splits into "", "123" and
   * "1", giving "123" for the SQL.
   */
  private static String pk1(Id id)
  {
    return id.toExternalString().split("_")[1];
  }

  /**
   * Sorted, so the result does not depend on the order the manager loads in; e.g. Notes and
   * Algebra give "[Algebra, Notes]".
   */
  private static String titles(List<Bookmark> marks)
  {
    List<String> titles = new ArrayList<String>();
    for (Bookmark b : marks)
    {
      titles.add(b.getTitle());
    }
    java.util.Collections.sort(titles);
    return titles.toString();
  }

  private static String ordered(List<Bookmark> marks)
  {
    List<String> titles = new ArrayList<String>();
    for (Bookmark b : marks)
    {
      titles.add(b.getTitle());
    }
    return titles.toString();
  }
}

/*
 * Bookmark chosen as a user's content system home page, built only through createFromBookMarkID.
 * Construction loads the bookmark, keeps its file entry path as the display value and checks that
 * this path resolves to a folder. The registry value is "BOOKMARK:" plus the bookmark id.
 */
package blackboard.cms.personalsettings;

import blackboard.cms.bookmark.Bookmark;
import blackboard.cms.bookmark.BookmarkManager;
import blackboard.persist.Id;

public final class BookmarkCSHomePage  extends CSHomePage
{

  @Override
  public String getRegistryValue()
  {
    return CSHOME_PAGE_TYPE.BOOKMARK.toString()+":"+_bookMarkId;
  }

  @Override
  public String getDisplayValue()
  {
    return _bookMarkFolderPath;
  }

  @Override
  public String getId()
  {
    return _bookMarkId;
  }

  public String constructHomePageState(String id, String displayValue)
  {
    // For id "42" and display value "/users/a" this gives "42_/users/a".
    return id + "_" + displayValue;
  }

  @Override
  public CSHOME_PAGE_TYPE getHomePageType()
  {
    return CSHOME_PAGE_TYPE.BOOKMARK;
  }
  
  private BookmarkCSHomePage(String bookMarkId)
  {
    _bookMarkId = bookMarkId;
    initDisplayValue();
  }
  
  private void initDisplayValue()
  {
    try
    {
      Id bmId = Id.generateId(Bookmark.DATA_TYPE, _bookMarkId);
      //verify that the bookmark is in this instance and valid
      Bookmark bm = BookmarkManager.loadById(bmId);
      if(bm == null)
        throw new HomePageNotFoundException("bookmarkID "+_bookMarkId+"not found");
      _bookMarkFolderPath = bm.getFileEntryPath();
      
      // The returned id is unused; the call only confirms that the path is an existing folder.
      // Every failure in this block, including a missing bookmark, leaves wrapped in a
      // RuntimeException.
      CSUtils.findFolderEntryIDByFolderPath(_bookMarkFolderPath);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public static CSHomePage createFromBookMarkID(String bookMarkId)
  {
    return new BookmarkCSHomePage(bookMarkId); 
  }

  private final String _bookMarkId;
  private String _bookMarkFolderPath;
}

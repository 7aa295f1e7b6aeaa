/*
 * Loads a user's top-level bookmarks, sorted by title, only after the bookmark feature check
 * passes. A failed check is logged and returns null; a persistence error during loading is logged
 * and also yields null instead of an exception.
 */
package blackboard.cms.platform.contentsystem.manager.impl;

import blackboard.base.GenericFieldComparator;
import blackboard.cms.bookmark.Bookmark;
import blackboard.cms.util.SecurityAuthUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.IBookmark;
import blackboard.platform.contentsystem.manager.BookmarkManager;
import blackboard.platform.log.LogServiceFactory;

import java.util.Collections;
import java.util.List;

/**
 * Implementation of the Bookmark Manager
 * 
 */
public class BookmarkManagerImpl implements BookmarkManager
{
  
  @SuppressWarnings("unchecked")
  public List<? extends IBookmark> loadBookmarksByUserId(Id userId)
  {
    List<Bookmark> bmList;
    try
    {
      //Check authentication and authorization
      SecurityAuthUtil.assertBookmarksEnabled();
      // Setting the variable here makes it definitely assigned before the second try block, so if
      // the load below throws, the method returns null.
      bmList = null;
    }catch(SecurityAuthUtil.SecurityAuthException sae)
    {
      LogServiceFactory.getInstance().logError(sae.getMessage(), sae);
      return null;
    }
   
    try
    { 
      bmList = blackboard.cms.bookmark.BookmarkManager.loadTopLevelByUserId(userId);
      // The raw comparator construction is why the unchecked warning is suppressed; it orders
      // bookmarks by the value each returns from getTitle.
      GenericFieldComparator<Bookmark> compBookmarkName = new GenericFieldComparator(true, "getTitle", Bookmark.class);
      Collections.sort(bmList, compBookmarkName );  
    }
    catch (PersistenceException pe)
    {
      LogServiceFactory.getInstance().logError(pe.getMessage(), pe);
    }
    return bmList;
  }

}

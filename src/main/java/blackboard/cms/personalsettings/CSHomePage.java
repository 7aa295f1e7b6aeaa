package blackboard.cms.personalsettings;

import blackboard.base.NestedRuntimeException;
import blackboard.cms.managecontentarea.ContentAreaUtil;
import blackboard.cms.bridelin.BridelinContextUtil;
import blackboard.cms.bridelin.BridelinFileSystemUtil;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.util.StringUtil;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;

/**
 * A content system home page: a folder, a bookmark or the bookmark listing page.
 */

public abstract class CSHomePage
{
  /**
   * Sentinel bookmark id that selects the listing page. isBookmark excludes it, so it is never
   * loaded as a real bookmark.
   */
  public static final String BOOKMARK_LISTING_PAGE_ID = "____BLACKBOARD__BOOKMARK__LISTING__PAGE____";
  public enum CSHOME_PAGE_TYPE {FOLDER ,BOOKMARK , BOOKMARK_LISTING_PAGE   ;

   /**
    * Must return the constant name: registry values are built from it and parsed back with
    * valueOf.
    */
   public final String toString()
    {
     return super.toString();
    } }

  public abstract String getRegistryValue();
  
  public abstract String getDisplayValue();

  public abstract CSHOME_PAGE_TYPE getHomePageType();
  
  /**
   * An identifier unique across all ids of named CSHomePageTypes
   */
  public abstract String getId();
  
  /**
   * Constructs state info for a home page
   * @param id A CSPage Id; in the Bookmark case it is the bookmarkId
   * @return The state string; for a bookmark it has the form id_displayValue
   */
  public abstract String constructHomePageState(String id, String folderPath);                 

  
  /**
   * 
   * @return The state info for this home page built from its id and display value
   */
  public String getHomePageState()
  {
    // The subclass picks the format. A folder gives its path, a bookmark gives "id_path", and the
    // listing page gives its display text.
    return constructHomePageState(getId(), getDisplayValue());
  }
    
  /**
   * Factory method to return the correct implementation
   * 
   * @param folderPath The full folder path.  This is null for the bookmark page
   * @param bookMarkId The bookmark id, or null for a folder page
   * @return  Never null
   * @throws IllegalStateException if both args are null
   * @throws IllegalStateException if both args are un-trimmed empty string or anything else
   */
  public static CSHomePage valueOf(String folderPath, String bookMarkId)
  {
    CSHomePage csHomePage = null;
    // A non-empty bookmark id wins over a folder path. A folder is chosen only when the bookmark
    // id is empty.
    if ( isBookmarkListingPage(bookMarkId))
      csHomePage = new BookmarkListingsCSHomePage();
    else if (isBookmark(bookMarkId))
      csHomePage = BookmarkCSHomePage.createFromBookMarkID(bookMarkId);
    else if (isFolder(folderPath, bookMarkId))
      csHomePage = FolderCSHomePage.createfromFolderPath(folderPath);
    else
      throw new IllegalStateException("folderPath:"+folderPath+" bookMarkId "+ bookMarkId+ " invalid") ;
    
    return csHomePage;
  }

  public static CSHomePage createFromRegistrySetting(String registrySetting)
  {
    if ( registrySetting == null)
      throw new IllegalArgumentException("registring setting was null");
      
    // Format "TYPE:id", e.g. "FOLDER:abc" gives type FOLDER and id "abc". An unknown type makes
    // valueOf throw IllegalArgumentException. A FOLDER or BOOKMARK entry with no id part fails on
    // elements[1].
    String[] elements = registrySetting.split(":");
    CSHomePage csHomePage = null; 
    final CSHOME_PAGE_TYPE type = CSHOME_PAGE_TYPE.valueOf(elements[0]);
    
    if ( CSHOME_PAGE_TYPE.FOLDER == type)
    {
      String folderID = elements[1]; 
      csHomePage = FolderCSHomePage.createfromFolderID(folderID);
    }  
    else if ( CSHOME_PAGE_TYPE.BOOKMARK == type)
    {
      String bookMarkID = elements[1]; 
      csHomePage = BookmarkCSHomePage.createFromBookMarkID(bookMarkID);
    }  
    else if ( CSHOME_PAGE_TYPE.BOOKMARK_LISTING_PAGE == type)
      csHomePage = new BookmarkListingsCSHomePage();
    else
      throw new IllegalStateException("invalid registry entry of "+registrySetting) ;
    
    return csHomePage;
  }
  
  private static boolean isFolder(String folderPath, String bookMarkId)
  {
    return StringUtil.notEmpty(folderPath) && StringUtil.isEmpty(bookMarkId);
  }
  
  private static boolean isBookmark(String bookMarkId)
  {
    return StringUtil.notEmpty(bookMarkId) && !isBookmarkListingPage(bookMarkId);
  }
  private static boolean isBookmarkListingPage(String bookMarkId)
  {
    return BOOKMARK_LISTING_PAGE_ID.equals(bookMarkId);
  }

  
  protected static class CSUtils
  {
    /**
     * Returns the folder's name, or null when its content area is disabled. A missing or
     * unreadable folder raises HomePageNotFoundException; anything else is wrapped in
     * NestedRuntimeException.
     */
    public  static String findFolderPathByFolderEntryID(String folderEntryID)
    {
      Context context = BridelinContextUtil.getContext();
      final FileSystemDirectory folder;
      try
      {
        // An entry that is not a directory fails this cast and ends up wrapped by the generic
        // handler.
        folder = (FileSystemDirectory)BridelinFileSystemUtil.
            findFileSystemEntryByRequest(folderEntryID, context);
        if ( null == folder)
          throw new HomePageNotFoundException("folderEntryID "+folderEntryID+" not found");
        
        // Returning here leaves the context non-null, so the finally block rolls it back.
        if(!ContentAreaUtil.isContentAreaEnabled(folder.getName()))
          return null;
        
        if (!context.isEntryReadable(folder))
          throw new HomePageNotFoundException("folderEntryID "+folderEntryID+" not readable");

        // Commit, then null the reference so the finally block does not also roll back.
        context.commitContext();
        context = null;
        return folder.getName();
      }
      catch (EntryReadException ere)
      {
        throw new HomePageNotFoundException("folderEntryID "+folderEntryID+" not readable");
      }
      catch (HomePageNotFoundException hpnfe)
      {
        // Rethrown as is, so the generic Exception handler below does not wrap it.
        throw hpnfe;
      }
      catch (FileSystemException fse)
      {
        // the folder was deleted, is not readable or lies in a disabled content area
        throw new HomePageNotFoundException("folderEntryID "+folderEntryID+" not found");
      }
      catch (Exception e)
      {
        throw new NestedRuntimeException(e);
      }
      finally
      {
        try
        {
          // Reached with a non-null context only on a failure path or an early return.
          if(context != null)
            context.rollbackContext();
        }
        catch (BridelinException e)
        {
          throw new NestedRuntimeException(e);
        }
      }
     }
    
    public  static String findFolderEntryIDByFolderPath(String folderPath)
    {
       String entryID = null;
       FileSystemDirectory syDir;
       Context context = BridelinContextUtil.getContext();

       try
       {
         // A path naming a file throws IllegalArgumentException. It is not caught here, and the
         // finally block rolls back.
         FileSystemDirectory directory = contentSystemDirectory(folderPath, context);

         // Committed before the null check, so a missing folder still ends with a commit, not a
         // rollback.
         context.commitContext();
         context = null;
         
         if ( null == directory)
           throw new HomePageNotFoundException("folderPath "+folderPath+"not found");
         
         syDir = directory;
         entryID =  syDir.getEntryID();
         
       }
       catch( BridelinException e )
       {
         throw new NestedRuntimeException(e);
       }
       finally
       {
         try
         {
           if(context != null)
             context.rollbackContext();
         }
         catch (BridelinException e)
         {
           throw new NestedRuntimeException(e);
         }
       }
       return entryID;
     }
    
  /**
   * Resolve a content system folder path, like /courses/my/folder to the containing
   * folder directory.
   * @param folderPath Not null
   * @param context Not null
   * @return Null if the folder could not be found
   */
  private static FileSystemDirectory contentSystemDirectory( String folderPath, Context context)
  {      
      FileSystemDirectory directory = null;
      FileSystemEntry entry = BridelinFileSystemUtil.loadFileSystemEntryByRequest(folderPath, context);
      
      if ( entry == null)
        return null;
      
      if ( ! (entry instanceof FileSystemDirectory))
      {
        throw new IllegalArgumentException(folderPath+" is not a folder"); 
      }
      else
        directory = (FileSystemDirectory)entry;
      return directory;
    }
  }

}

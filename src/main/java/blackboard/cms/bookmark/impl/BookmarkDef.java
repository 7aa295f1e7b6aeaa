package blackboard.cms.bookmark.impl;

import blackboard.data.BbObjectDef;

/**
 * Interface which contains all the fields of the Bookmark object that can
 * be mapped to the database.
 */
public interface BookmarkDef extends BbObjectDef
{

   /**
    * These strings are attribute keys shared by Bookmark, BookmarkDbMap and the query filters;
    * renaming one breaks all three.
    */
   public static final String FILE_ENTRY_PATH = "FileEntryPath";
   public static final String FOLDER_IND = "FolderInd";
   public static final String PARENT_ID = "ParentId";
   public static final String TITLE = "Title";
   public static final String USER_ID = "UserId";
   
}

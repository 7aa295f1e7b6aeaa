/*
 * Binds the Bookmark class to the cms_bookmarks table. The static block registers one mapping per
 * attribute key, and every BookmarkManager query builds on MAP, so any key filtered there, such as
 * "id" or a BookmarkDef name, must be registered here.
 */
package blackboard.cms.bookmark.impl;

import blackboard.cms.bookmark.Bookmark;
import blackboard.cms.util.FileEntryPathMapping;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.BooleanMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IdMapping;
import blackboard.persist.impl.mapping.Mapping;
import blackboard.persist.impl.mapping.StringMapping;

public class BookmarkDbMap
{

    public static final DbObjectMap MAP = new DbBbObjectMap(Bookmark.class, "cms_bookmarks");

    static
    {
        // The primary key pk1 is the only mapping marked OUTPUT and NONE; every other column uses
        // INPUT in both positions.
        MAP.addMapping(new IdMapping("id", Bookmark.DATA_TYPE, "pk1", Mapping.Use.OUTPUT, Mapping.Use.NONE, true));

        MAP.addMapping(new IdMapping(BookmarkDef.PARENT_ID, 
            Bookmark.DATA_TYPE, 
            "parent_pk1", 
            Mapping.Use.INPUT,
            Mapping.Use.INPUT,
            false));
        
        // The user column is typed with User.DATA_TYPE, unlike the parent column, which points
        // back at another bookmark.
        MAP.addMapping(new IdMapping(BookmarkDef.USER_ID, 
            User.DATA_TYPE, 
            "users_pk1", 
            Mapping.Use.INPUT,
            Mapping.Use.INPUT,
            false));
           
        MAP.addMapping(new StringMapping(BookmarkDef.TITLE, "title", Mapping.Use.INPUT, Mapping.Use.INPUT, false, true));

        MAP.addMapping(new BooleanMapping(BookmarkDef.FOLDER_IND, "folder_ind", Mapping.Use.INPUT, Mapping.Use.INPUT, false));

        MAP.addMapping(new FileEntryPathMapping(BookmarkDef.FILE_ENTRY_PATH, 
            "cms_bookmarks", 
            "file_entry_path", 
            "file_entry_id", 
            Mapping.Use.INPUT,
            Mapping.Use.INPUT,
            false));

    }

}

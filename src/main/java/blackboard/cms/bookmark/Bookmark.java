/*
 * Holds one bookmark, either a folder or a link to a file entry path, as a persistable object
 * whose fields live in the inherited attribute store under the BookmarkDef key names.
 * BookmarkManager saves and loads it through BookmarkDbMap, which maps those same keys to table
 * columns, so any key used here must also be mapped there.
 */
package blackboard.cms.bookmark;

import blackboard.cms.bookmark.impl.BookmarkDef;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.contentsystem.data.IBookmark;

@PublicAPI
public class Bookmark extends BbObject implements IBookmark
{

    private static final long serialVersionUID = 207208097071085683L;

    /**
     * Seeds every mapped attribute before use: parent and user start as Id.UNSET_ID, title and
     * path as null, and the folder flag as false, so a new bookmark is a plain link until
     * setFolderInd(true) is called.
     */
    public Bookmark()
    {
        _bbAttributes.setId(BookmarkDef.PARENT_ID, Id.UNSET_ID);
        _bbAttributes.setId(BookmarkDef.USER_ID, Id.UNSET_ID);
        _bbAttributes.setString(BookmarkDef.TITLE, null);
        _bbAttributes.setString(BookmarkDef.FILE_ENTRY_PATH, null);
        _bbAttributes.setBoolean(BookmarkDef.FOLDER_IND, false);
    }

    public String getFileEntryPath()
    {
        return _bbAttributes.getSafeString(BookmarkDef.FILE_ENTRY_PATH);
    }

    public void setFileEntryPath(String p_filePath)
    {
        _bbAttributes.setString(BookmarkDef.FILE_ENTRY_PATH, p_filePath);
    }

    /**
     * Returns the title of the Bookmark.
     */
    public String getTitle()
    {
        return _bbAttributes.getSafeString(BookmarkDef.TITLE);
    }

    public void setTitle(String p_value)
    {
        _bbAttributes.setString(BookmarkDef.TITLE, p_value);
    }

    /**
     * Returns true if the Bookmark object represents a folder, otherwise
     * returns false.
     */
    public boolean getFolderInd()
    {
        return _bbAttributes.getSafeBoolean(BookmarkDef.FOLDER_IND);
    }

    public void setFolderInd(boolean p_value)
    {
        _bbAttributes.setBoolean(BookmarkDef.FOLDER_IND, p_value);
    }

    /**
     * Returns the parent Id of the Bookmark.
     */
    public Id getParentId()
    {
        return _bbAttributes.getSafeId(BookmarkDef.PARENT_ID);
    }

    public void setParentId(Id p_value)
    {
        _bbAttributes.setId(BookmarkDef.PARENT_ID, p_value);
    }

    /**
     * Returns the User Id of the Bookmark. 
     */
    public Id getUserId()
    {
        return _bbAttributes.getSafeId(BookmarkDef.USER_ID);
    }

    public void setUserId(Id p_value)
    {
        _bbAttributes.setId(BookmarkDef.USER_ID, p_value);
    }

    public DataType getDataType()
    {
        return DATA_TYPE;
    }

    /**
     * Shared by every Bookmark; BookmarkDbMap also uses it as the type of the parent id column, so
     * a parent id is typed as another bookmark.
     */
    public final static DataType DATA_TYPE = new DataType(Bookmark.class);

}

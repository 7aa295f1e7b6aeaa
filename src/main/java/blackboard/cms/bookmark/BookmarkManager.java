package blackboard.cms.bookmark;

import blackboard.cms.bookmark.impl.BookmarkDbMap;
import blackboard.cms.bookmark.impl.BookmarkDef;
import blackboard.cms.util.CMSDatabaseUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.api.PublicAPI;

import java.sql.Connection;
import java.util.List;

/**
 * This class is used for accessing, saving, and deleting Bookmark objects. 
 * <p>
 * Each object may represent a folder or a link to a document. Top level
 * Bookmarks have no ParentId.
 */

@PublicAPI
public class BookmarkManager
{

   /**
    * This method is used to save the current state of the specified Bookmark
    * object to the database.
    * 
    * @deprecated use the single parameter save method
    */
   @Deprecated
   public static void save(Bookmark p_bookmark, Connection p_connection) throws PersistenceException
   {
      // All persistence goes through this overload; the single-argument save passes a null
      // connection.
      CMSDatabaseUtil.doPersist(BookmarkDbMap.MAP, p_bookmark, p_connection);
   }

   /**
    * This method is used to save the current state of the specified Bookmark
    * object to the database.
    */
   public static void save(Bookmark p_bookmark) throws PersistenceException
   {
      // A null connection is handed on as it stands; this overload opens nothing itself.
      save(p_bookmark, null);
   }
   
   /**
    * This method is used to delete the specified Bookmark object from
    * the database.
    * 
    * @param p_id The Id of the Bookmark to delete.
    */
   public static void deleteById(Id p_id) throws PersistenceException
   {
      deleteById(p_id, null);
   }

   /**
    * This method deletes the Bookmark with the given Id from the database
    */
   public static void deleteById(Id p_id, Connection p_connection) throws PersistenceException
   {
      // The parameter name picks the delete criterion: "id" removes one row, while deleteByUserId
      // passes UserId to the same procedure.
      DeleteProcedureQuery query = new DeleteProcedureQuery(BookmarkDbMap.MAP);
      query.addParameter("id", p_id);

      query.run(p_connection);
   }

   /** 
    * This method deletes all Bookmark objects with the given User.
    * 
    * @param p_id The Id of the user whose bookmarks should be deleted.
    */
   public static void deleteByUserId(Id p_id) throws PersistenceException
    {
       deleteByUserId(p_id, null);
    }
   
   /** 
    * This method deletes all Bookmark objects with the given User.
    * 
    * @param p_id The Id of the user whose bookmarks should be deleted.
    */
    public static void deleteByUserId(Id p_id, Connection p_connection) throws PersistenceException
    {
        DeleteProcedureQuery query = new DeleteProcedureQuery(BookmarkDbMap.MAP);
        // Every bookmark owned by the user is removed, folders and links alike.
        query.addParameter(BookmarkDef.USER_ID, p_id);

        query.run(p_connection);
    }

   /**
    * This method is used to load an existing Bookmark from the database specified
    * by its Id.
    * 
    * @param p_id The Id of the Bookmark to load.
    */
   public static Bookmark loadById(Id p_id, Connection p_connection) throws PersistenceException
   {
      // The Id is matched on "id", the key mapped to pk1 in BookmarkDbMap.
      SimpleSelectQuery query = new SimpleSelectQuery(BookmarkDbMap.MAP);
      query.addWhere("id", p_id);

      query.run(p_connection);

      // The single result is cast to Bookmark, which holds because the map is built for
      // Bookmark.class.
      return (Bookmark) query.getResult();
   }

    /**
     * This method is used to load an existing Bookmark from the database specified
     * by its Id.
     * 
     * @param p_id The Id of the Bookmark to load.
     */
    public static Bookmark loadById(Id p_id) throws PersistenceException
    {
      return loadById(p_id, null);
    }

   /**
    * This method is intended to be used to load all Bookmarks with the given 
    * parent folder.  
    *
    * @param p_id The parent id of the folder that can be used as a constraint
    * to determine which Bookmarks to load. 
    */
   public static List<Bookmark> loadByParentId(Id p_id, Connection p_connection) throws PersistenceException
   {
      SimpleSelectQuery query = new SimpleSelectQuery(BookmarkDbMap.MAP);
      // Only direct children are returned; nested folders must be loaded level by level.
      query.addWhere(BookmarkDef.PARENT_ID, p_id);

      query.run(p_connection);

      return query.getResults();
   }

    /**
     * This method is intended to be used to load all Bookmarks with the given 
     * parent folder.  
     *
     * @param p_id The parent id of the folder that can be used as a constraint
     * to determine which Bookmarks to load. 
     */
    public static List<Bookmark> loadByParentId(Id p_id) throws PersistenceException
    {
      return loadByParentId(p_id, null);
    }

   /**
    * This method loads all the Bookmark objects in the database that have the
    * specified User as well as a null ParentId. This method is intended be used 
    * for finding top level folders in a given user's Bookmarks.
    * 
    * @param p_id The id of the User which can be used as a constraint to 
    * determine which Bookmarks to load.
    */
   public static List<Bookmark> loadTopLevelByUserId(Id p_id, Connection p_connection) throws PersistenceException
   {
      SimpleSelectQuery query = new SimpleSelectQuery(BookmarkDbMap.MAP);
      query.addWhere(BookmarkDef.USER_ID, p_id);
      // Top level means a null parent column, so only bookmarks saved without a parent are
      // matched.
      query.addNullWhere(BookmarkDef.PARENT_ID);
      query.run(p_connection);

      return query.getResults();
   }

    /**
     * This method loads all the Bookmark objects in the database that have the
     * specified User as well as a null ParentId. This method is intended be used 
     * for finding top level folders in a given user's Bookmarks.
     * 
     * @param p_id The id of the User which can be used as a constraint to 
     * determine which Bookmarks to load.
     */
    public static List<Bookmark> loadTopLevelByUserId(Id p_id) throws PersistenceException
    {
        return loadTopLevelByUserId(p_id,null);
    }

   /**
    * This method loads a list of Bookmarks with the given user Id.
    * 
    * @param p_id The user Id used to search for all the Bookmarks.
    */
   public static List<Bookmark> loadByUserId(Id p_id, Connection p_connection) throws PersistenceException
   {
      // Returns the user's bookmarks at every level, with no ordering.
      SimpleSelectQuery query = new SimpleSelectQuery(BookmarkDbMap.MAP);
      query.addWhere(BookmarkDef.USER_ID, p_id);

      query.run(p_connection);

      return query.getResults();
   }

    /**
     * This method loads a list of Bookmarks with the given user Id.
     * 
     * @param p_id The user Id used to search for all the Bookmarks.
     */
    public static List<Bookmark> loadByUserId(Id p_id) throws PersistenceException
    {
        return loadByUserId(p_id, null);
    }

   /**
    * This method loads a list of Bookmark folders for a given user and is used
    * to query for folders for all user's bookmarks.
    * 
    * @param p_id The user Id used to search for all the Bookmark folders.
    */
   public static List<Bookmark> loadBookmarkFolderByUserId(Id p_id) throws PersistenceException
   {
      return loadBookmarkFolderByUserId(p_id, null);
   }

   /**
    * This method loads a list of Bookmark folders for a given user and is used
    * to query for folders for all user's bookmarks.
    * 
    * @param p_id The user Id used to search for all the Bookmark folders.
    */
   public static List<Bookmark> loadBookmarkFolderByUserId(Id p_id, Connection p_connection) throws PersistenceException
   {
      SimpleSelectQuery query = new SimpleSelectQuery(BookmarkDbMap.MAP);
      query.addWhere(BookmarkDef.USER_ID, p_id);
      // Links are excluded; only rows with the folder flag set are returned.
      query.addWhere(BookmarkDef.FOLDER_IND, Boolean.TRUE);
      // Ordering by parent first, then title, keeps siblings together and alphabetical within each
      // folder.
      query.addOrderBy(BookmarkDef.PARENT_ID);
      query.addOrderBy(BookmarkDef.TITLE);
      query.run(p_connection);

      return query.getResults();
   }
}

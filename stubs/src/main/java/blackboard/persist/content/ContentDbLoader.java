/*
 * Stand-in of the course-management server's content item loader (table course_contents).
 */
package blackboard.persist.content;

import blackboard.data.content.Content;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface ContentDbLoader extends Loader
{
  String TYPE = "ContentDbLoader";
  DbLoaderFactory<ContentDbLoader> Default = DbLoaderFactory.newInstance(ContentDbLoader.class, TYPE);

  Content loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /** The items of the folder, by position. */
  List<Content> loadChildren(Id parentId) throws KeyNotFoundException, PersistenceException;

  /** The root item of the course menu entry; with heavy, folders come with all their descendants. */
  Content loadByTocId(Id tocId, Connection con, boolean heavy) throws KeyNotFoundException, PersistenceException;

  /** The item and its ancestors, the top-level item first. */
  List<Content> loadContentPath(Id contentId) throws KeyNotFoundException, PersistenceException;

  /** As loadContentPath, each item with its availability status for the user. */
  List<Content> loadPathAndStatus(Id contentId, Id userId, Connection con)
    throws KeyNotFoundException, PersistenceException;
}

/*
 * Stand-in of the course-management server's loader of the files of content items (table files).
 */
package blackboard.persist.content;

import blackboard.data.content.ContentFile;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.plugin.ContentHandlerInfo;

import java.sql.Connection;
import java.util.List;

public interface ContentFileDbLoader extends Loader
{
  String TYPE = "ContentFileDbLoader";
  DbLoaderFactory<ContentFileDbLoader> Default = DbLoaderFactory.newInstance(ContentFileDbLoader.class, TYPE);

  /** The file with its child files and registry. */
  ContentFile loadById(Id id) throws KeyNotFoundException, PersistenceException;

  List<ContentFile> loadByContentId(Id contentId) throws KeyNotFoundException, PersistenceException;

  /** The files of the item, by id; heavy: with child files and registries; parentFilesOnly: no child files. */
  List<ContentFile> loadByContentId(Id contentId, Connection con, boolean heavy, boolean parentFilesOnly)
    throws KeyNotFoundException, PersistenceException;

  /** The files of the course's content items of the given content handler. */
  List<ContentFile> loadByCourseIdAndContentHandler(Id courseId, ContentHandlerInfo handler)
    throws KeyNotFoundException, PersistenceException;
}

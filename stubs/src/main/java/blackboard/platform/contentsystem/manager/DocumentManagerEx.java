/*
 * Stand-in of the course-management server's extended document manager: course home directories, copying
 * between the content system and local files, resource links.
 */
package blackboard.platform.contentsystem.manager;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.ICSResourceLink;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.filesystem.FileSystemException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface DocumentManagerEx extends DocumentManager, IDocumentManagerEx
{
  /** How deep a listing goes below a folder. */
  enum SearchDepth
  {
    TOP, INCLUDE_CHILDREN
  }

  Resource getDocument(String location);

  boolean accessedViaWebDAV(String uri);

  String getHomeDirectory(Course crs);

  ResourceFolder findOrCreateCourseHomeDirectory(Course crs) throws FileSystemException;

  void setHomeDirectoryRegistry(Id courseId, String homeDir);

  void writeToLocalOutputStream(String source, OutputStream os) throws FileSystemException;

  String writeToContentSystem(String location, InputStream source, boolean overwrite) throws FileSystemException;

  List<String> writeToContentSystemWithAutomaticRename(File localFile, String destinationDirectory,
                                                       String destinationFileName)
    throws FileSystemException;

  void assertDocumentIsAccessible(String path) throws FileSystemException;

  void assertDocumentCanWriteImportData(String path) throws FileSystemException;

  void registerResourceLink(Id courseId, Id linkParentId, String resourcePath, ICSResourceLink.StorageType type);

  void changeOwnership(String resourcePath, Id userId, boolean recursive)
    throws KeyNotFoundException, PersistenceException;

  void removeCourseContent(String... batchUids) throws Exception;
}

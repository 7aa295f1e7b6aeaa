/*
 * Stand-in of the course-management server's private document manager: course files kept out of the
 * content collection's view.
 */
package blackboard.platform.contentsystem.manager;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.data.ResourceFolder;

import java.io.InputStream;

public interface PrivateDocumentManager extends IDocumentManagerEx
{
  ResourceFile createFile(Course crs, String childLocation, String name, InputStream stream,
                          IDocumentManager.DuplicateFileHandling condition, Id linkParentId)
    throws KeyNotFoundException, PersistenceException;

  ResourceFolder loadFolder(Course crs, String child) throws KeyNotFoundException, PersistenceException;
}

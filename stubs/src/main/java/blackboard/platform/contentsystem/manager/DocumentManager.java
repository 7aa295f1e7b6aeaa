/*
 * Stand-in of the course-management server's document manager: files and folders of the content system.
 */
package blackboard.platform.contentsystem.manager;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.data.ResourceFolder;

import java.io.InputStream;

public interface DocumentManager
{
  ResourceFile createFile(String location, String name, InputStream iStream,
                          IDocumentManager.DuplicateFileHandling fCondition)
    throws KeyNotFoundException, PersistenceException;

  ResourceFile loadFile(String location) throws KeyNotFoundException, PersistenceException;

  ResourceFolder loadFolder(String location) throws KeyNotFoundException, PersistenceException;

  Resource loadResource(String location) throws PersistenceException;

  String copy(String sourceLocation, String targetLocation, IDocumentManager.DuplicateFileHandling fCondition)
    throws KeyNotFoundException, PersistenceException;

  void move(String sourceLocation, String targetLocation, IDocumentManager.DuplicateFileHandling fCondition,
            boolean overrideSecurityManager)
    throws KeyNotFoundException, PersistenceException;

  void remove(String location) throws KeyNotFoundException, PersistenceException;
}

/*
 * Stand-in of the course-management server's document manager writing local files into the content system
 * (public and private documents).
 */
package blackboard.platform.contentsystem.manager;

import blackboard.platform.filesystem.FileSystemException;

import java.io.File;
import java.util.List;

public interface IDocumentManagerEx extends IDocumentManager
{
  List<String> writeToContentSystem(File localFile, String destinationDirectory, String destinationFileName,
                                    IDocumentManager.DuplicateFileHandling errorHandling)
    throws FileSystemException;
}

/*
 * Stand-in of the course-management server's manager of grade center attempt files: the folder
 * attempt/<attempt id>/<file type> of the course.
 */
package blackboard.platform.filesystem.manager;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.Id;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;

import java.io.File;

public class GradebookFileManager extends CourseFileManager
{
  public GradebookFileManager(FileSystemService service)
  {
    super(service);
  }

  public File getAttemptDirectory(Id courseId, Id attemptId, AttemptFile.FileType fileType) throws FileSystemException
  {
    File attemptDir = new File(new File(getRootDirectory(courseId), "attempt"), attemptId.toExternalString());
    return new File(attemptDir, fileType.name().toLowerCase());
  }
}

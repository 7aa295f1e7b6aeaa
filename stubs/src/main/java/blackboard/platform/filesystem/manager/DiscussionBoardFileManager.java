/*
 * Stand-in of the course-management server's manager of discussion board files: the folder
 * db/<forum or message id> of the course.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;

import java.io.File;

public class DiscussionBoardFileManager extends CourseFileManager
{
  public DiscussionBoardFileManager(FileSystemService service)
  {
    super(service);
  }

  public File getRootDirectory(Id courseId, Id forumOrMessageId) throws FileSystemException
  {
    return new File(new File(getRootDirectory(courseId), "db"), forumOrMessageId.toExternalString());
  }
}

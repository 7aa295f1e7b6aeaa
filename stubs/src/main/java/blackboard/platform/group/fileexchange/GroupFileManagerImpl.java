/*
 * Stand-in of the course-management server's manager of group file exchange files: a group file is
 * kept in the folder groups/<group id>/<file id> of the course.
 */
package blackboard.platform.group.fileexchange;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;

import java.io.File;

public class GroupFileManagerImpl
{
  public static File getGroupFileDir(Id courseId, Id groupId, Id groupFileId) throws FileSystemException
  {
    CourseFileManager manager =
        (CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
    File groupDir = new File(new File(manager.getRootDirectory(courseId), "groups"), groupId.toExternalString());
    return new File(groupDir, groupFileId.toExternalString());
  }
}

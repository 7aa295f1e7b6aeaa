/*
 * Stand-in of the course-management server's manager of the files of content items: the folder
 * content/<content id> of the course; staff information files under staffinfo/<id>.
 */
package blackboard.platform.filesystem.manager;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;

import java.io.File;

public class CourseContentFileManager extends CourseFileManager
{
  public CourseContentFileManager(FileSystemService service)
  {
    super(service);
  }

  public File getRootDirectory(Id courseId, Id contentId) throws FileSystemException
  {
    return new File(new File(getRootDirectory(courseId), "content"), contentId.toExternalString());
  }

  public File getRootDirectory(Course course, Id contentId) throws FileSystemException
  {
    return new File(new File(getRootDirectory(course), "content"), contentId.toExternalString());
  }

  public File getStaffInfoDirectory(Id courseId, Id staffInfoId) throws FileSystemException
  {
    return new File(new File(getRootDirectory(courseId), "staffinfo"), staffInfoId.toExternalString());
  }
}

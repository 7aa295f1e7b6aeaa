/*
 * Stand-in of the course-management server's manager of a course's files: the folder
 * <file system folder>/courses/1/<course id>, whose web path is /courses/1/<course id>/.
 */
package blackboard.platform.filesystem.manager;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;

import java.io.File;

public class CourseFileManager
{
  private final FileSystemService _service;

  public CourseFileManager(FileSystemService service)
  {
    _service = service;
  }

  public File getRootDirectory(String courseId) throws FileSystemException
  {
    return new File(new File(_service.getVIDataDirectory(), "courses/1"), courseId);
  }

  public File getRootDirectory(Course course) throws FileSystemException
  {
    return getRootDirectory(course.getCourseId());
  }

  public File getRootDirectory(Id courseId) throws FileSystemException
  {
    try
    {
      return getRootDirectory(CourseDbLoader.Default.getInstance().loadById(courseId));
    }
    catch (FileSystemException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new FileSystemException("No course " + courseId, e);
    }
  }

  public String getWebRootDirectory(Course course) throws FileSystemException
  {
    return "/courses/1/" + getRootDirectory(course).getName() + "/";
  }
}

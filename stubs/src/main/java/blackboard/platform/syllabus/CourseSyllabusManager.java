/*
 * Stand-in of the course-management server's syllabus manager: a syllabus content item keeps its
 * syllabus in the file syllabus.xml of the content item's folder.
 */
package blackboard.platform.syllabus;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;

import java.io.File;
import java.io.IOException;

public class CourseSyllabusManager
{
  public static final String SYLLABUS_FILE_NAME = "syllabus.xml";

  public File getSyllabusFile(Course course, Id contentId) throws IOException
  {
    try
    {
      CourseContentFileManager manager =
          (CourseContentFileManager) FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);
      return new File(manager.getRootDirectory(course, contentId), SYLLABUS_FILE_NAME);
    }
    catch (FileSystemException e)
    {
      throw new IOException(e.getMessage(), e);
    }
  }
}

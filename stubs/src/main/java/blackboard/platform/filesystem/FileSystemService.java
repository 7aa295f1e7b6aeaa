/*
 * Stand-in of the course-management server's file system service. The files of the virtual installation
 * live on disk under the folder of setting "bbconfig.filesystem.dir" (default data/vi); a course's files
 * under <that folder>/courses/1/<course id>.
 */
package blackboard.platform.filesystem;

import blackboard.data.course.Course;
import blackboard.data.discussionboard.Message;
import blackboard.persist.DataType;
import blackboard.platform.blog.Blog;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.filesystem.manager.BlogFileManager;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.filesystem.manager.DiscussionBoardFileManager;
import blackboard.platform.filesystem.manager.GradebookFileManager;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.data.content.Content;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileSystemService
{
  public static final String DIR_SETTING = "bbconfig.filesystem.dir";

  private final File _viDataDir;

  FileSystemService()
  {
    _viDataDir = new File(ConfigurationServiceFactory.getInstance().getBbProperty(DIR_SETTING, "data/vi"));
  }

  /** The folder holding the files of the virtual installation; web paths ("/courses/...") are relative to it. */
  public File getVIDataDirectory()
  {
    return _viDataDir;
  }

  /** A new, empty folder for temporary files, which the caller deletes. */
  public File getTempDirectory() throws FileSystemException
  {
    try
    {
      File tempRoot = new File(_viDataDir, "temp");
      tempRoot.mkdirs();
      return Files.createTempDirectory(tempRoot.toPath(), "fs").toFile();
    }
    catch (IOException e)
    {
      throw new FileSystemException("Cannot create a temporary folder", e);
    }
  }

  /** The file manager of the files that belong to objects of the data type. */
  public Object getFileManager(DataType dataType) throws FileSystemException
  {
    if (Course.DATA_TYPE.equals(dataType))
    {
      return new CourseFileManager(this);
    }
    if (Content.DATA_TYPE.equals(dataType))
    {
      return new CourseContentFileManager(this);
    }
    if (Blog.DATA_TYPE.equals(dataType))
    {
      return new BlogFileManager(this);
    }
    if (Message.DATA_TYPE.equals(dataType))
    {
      return new DiscussionBoardFileManager(this);
    }
    if (GradableItem.DATA_TYPE.equals(dataType))
    {
      return new GradebookFileManager(this);
    }
    throw new FileSystemException("No file manager for " + dataType);
  }
}

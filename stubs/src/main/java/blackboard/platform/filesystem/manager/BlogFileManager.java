/*
 * Stand-in of the course-management server's manager of blog and journal files: the folder
 * blog/<blog id>/<entry id> of the course.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;

import java.io.File;

public class BlogFileManager extends CourseFileManager
{
  public BlogFileManager(FileSystemService service)
  {
    super(service);
  }

  public File getBlogEntryDirectory(Id courseId, BlogEntry entry) throws FileSystemException
  {
    File blogDir = new File(new File(getRootDirectory(courseId), "blog"), entry.getBlogId().toExternalString());
    return new File(blogDir, entry.getId().toExternalString());
  }
}

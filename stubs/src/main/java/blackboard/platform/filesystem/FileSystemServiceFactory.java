/*
 * Stand-in of the course-management server's factory of the file system service.
 */
package blackboard.platform.filesystem;

public class FileSystemServiceFactory
{
  private static FileSystemService _instance;

  public static synchronized FileSystemService getInstance()
  {
    if (_instance == null)
    {
      _instance = new FileSystemService();
    }
    return _instance;
  }
}

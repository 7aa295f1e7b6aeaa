/*
 * Stand-in of the course-management server's exception for a file or folder that cannot be found.
 */
package blackboard.platform.filesystem;

public class FailedToFindException extends FileSystemException
{
  private static final long serialVersionUID = 1L;

  public FailedToFindException(String message)
  {
    super(message);
  }
}

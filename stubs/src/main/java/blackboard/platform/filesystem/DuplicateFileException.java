/*
 * Stand-in of the course-management server's exception for a file that exists already.
 */
package blackboard.platform.filesystem;

public class DuplicateFileException extends FileSystemException
{
  private static final long serialVersionUID = 1L;

  public DuplicateFileException(String message, Throwable cause)
  {
    super(message, cause);
  }
}

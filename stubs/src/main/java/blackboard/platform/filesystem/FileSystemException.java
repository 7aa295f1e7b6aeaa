/*
 * Stand-in of the course-management server's file system exception.
 */
package blackboard.platform.filesystem;

/**
 * Checked: callers must catch or declare it.
 */
public class FileSystemException extends Exception
{
  private static final long serialVersionUID = 1L;

  public FileSystemException(String message)
  {
    super(message);
  }

  public FileSystemException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public FileSystemException(Throwable cause)
  {
    super(cause);
  }
}

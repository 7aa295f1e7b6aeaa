/*
 * Stand-in of the course-management server's exception for a path in a content area that is disabled.
 */
package blackboard.platform.filesystem;

public class DisabledContentAreaFileSystemException extends FileSystemException
{
  private static final long serialVersionUID = 1L;

  public DisabledContentAreaFileSystemException(String message, String path)
  {
    super(message + " " + path);
  }
}

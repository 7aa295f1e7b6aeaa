/*
 * Stand-in of the course-management server's exception for an exceeded disk quota.
 */
package blackboard.platform.filesystem;

public class DiskQuotaException extends FileSystemException
{
  private static final long serialVersionUID = 1L;

  public DiskQuotaException(String message, Throwable cause)
  {
    super(message, cause);
  }
}

/*
 * Stand-in of the course-management server's upload error.
 */
package blackboard.util.upload;

public class FileUploadException extends Exception
{
  private static final long serialVersionUID = 1L;

  public FileUploadException(String message)
  {
    super(message);
  }
}

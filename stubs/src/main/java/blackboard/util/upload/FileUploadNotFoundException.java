/*
 * Stand-in of the course-management server's error for an uploaded file that cannot be found.
 */
package blackboard.util.upload;

public class FileUploadNotFoundException extends FileUploadException
{
  private static final long serialVersionUID = 1L;

  private FileUploadNotFoundException(String message)
  {
    super(message);
  }

  public static FileUploadNotFoundException create(String path)
  {
    return new FileUploadNotFoundException("File not found: " + path);
  }
}

package blackboard.cms.filesystem;

import blackboard.platform.api.PublicAPI;

/**
 * Root Exception class for CS FileSystem errors.
 * 
 * See util/CSExceptionUtil for additional information.
 * 
 */

@PublicAPI
public class CSFileSystemException extends RuntimeException
{
  /** Default serial version UID. */
  private static final long serialVersionUID = -9151668837888032731L;

  /**
   * Constructor in which a description of the error is generated.
   * 
   * @param cause
   *          The cause related to this exception.
   */
  public CSFileSystemException(Throwable cause)
  {
    // This extends RuntimeException, so the throws clauses elsewhere do not force callers to catch
    // it. The message defaults to cause.toString(), or null when cause is null.
    super(cause);
  }


  /**
   * Constructor in which the description of the error is provided.
   * 
   * @param message
   *          The error description.
   */
  public CSFileSystemException(String message)
  {
    // No cause is attached; getCause() returns null.
    super(message);
  }


  /**
   * Constructor in which the description of the error is provided.
   * 
   * @param message
   *          The error description.
   * @param cause
   *          The cause related to this exception.
   */
  public CSFileSystemException(String message, Throwable cause)
  {
    // The message and cause are stored independently, and the message is not derived from the
    // cause.
    super(message, cause);
  }
}

/*
 * Stand-in of the course-management server's security error.
 */
package blackboard.platform.security.authentication;

import javax.servlet.http.HttpServletRequest;

public class BbSecurityException extends Exception
{
  private static final long serialVersionUID = 1L;

  public BbSecurityException(String message)
  {
    super(message);
  }

  public BbSecurityException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /** The request is accepted for the callers (the message names what was refused). */
  public BbSecurityException(String message, HttpServletRequest request)
  {
    super(message);
  }
}

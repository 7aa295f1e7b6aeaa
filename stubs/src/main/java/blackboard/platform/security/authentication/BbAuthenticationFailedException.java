/*
 * Stand-in of the course-management server's error for a failed log-in.
 */
package blackboard.platform.security.authentication;

public class BbAuthenticationFailedException extends BbSecurityException
{
  private static final long serialVersionUID = 1L;

  public BbAuthenticationFailedException(String message)
  {
    super(message);
  }
}

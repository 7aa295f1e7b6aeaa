/*
 * Stand-in of the course-management server's summary of a credential check: the status and, on
 * success, the user.
 */
package blackboard.platform.authentication;

import blackboard.data.user.User;

public class ValidationSummary
{
  private final ValidationStatus _status;
  private final User _user;

  public ValidationSummary(ValidationStatus status, User user)
  {
    _status = status;
    _user = user;
  }

  public ValidationStatus getStatus()
  {
    return _status;
  }

  public User getUser()
  {
    return _user;
  }
}

/*
 * Stand-in of the course-management server's validation warning (a title and a message).
 */
package blackboard.data;

import java.io.Serializable;

public class ValidationWarning implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final String _title;
  private final String _message;

  public ValidationWarning(String title, String message)
  {
    _title = title;
    _message = message;
  }

  @Override
  public String toString()
  {
    return _title + ": " + _message;
  }
}

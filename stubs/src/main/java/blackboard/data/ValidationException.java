/*
 * Stand-in of the course-management server's validation exception: carries a list of warnings.
 */
package blackboard.data;

import java.util.ArrayList;
import java.util.List;

public class ValidationException extends Exception
{
  private static final long serialVersionUID = 1L;

  private final List<ValidationWarning> _warnings = new ArrayList<ValidationWarning>();

  public ValidationException()
  {
    super();
  }

  public ValidationException(String message)
  {
    super(message);
  }

  public void addWarning(ValidationWarning warning)
  {
    _warnings.add(warning);
  }

  public List<ValidationWarning> getWarnings()
  {
    return _warnings;
  }

  @Override
  public String getMessage()
  {
    String msg = super.getMessage();
    return _warnings.isEmpty() ? msg : (msg == null ? "" : msg + " ") + _warnings;
  }
}

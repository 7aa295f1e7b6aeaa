/*
 * Stand-in of the course-management server's receipt: the success and error messages of an action.
 */
package blackboard.data;

import java.util.ArrayList;
import java.util.List;

public class ReceiptOptions
{
  private final List<String> _successMessages = new ArrayList<String>();
  private final List<String> _errorMessages = new ArrayList<String>();

  public void addSuccessMessage(String message)
  {
    _successMessages.add(message);
  }

  public void addErrorMessage(String message, Throwable cause)
  {
    _errorMessages.add(cause == null ? message : message + " (" + cause + ")");
  }
}

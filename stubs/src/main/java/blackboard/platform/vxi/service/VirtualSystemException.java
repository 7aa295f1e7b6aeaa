/*
 * Stand-in of the course-management server's virtual-installation error.
 */
package blackboard.platform.vxi.service;

public class VirtualSystemException extends Exception
{
  private static final long serialVersionUID = 1L;

  public VirtualSystemException(String message)
  {
    super(message);
  }
}

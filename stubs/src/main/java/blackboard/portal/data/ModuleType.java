/*
 * Stand-in of the course-management server's portal module type: where its pages live.
 */
package blackboard.portal.data;

public class ModuleType
{
  private String _jspDir;
  private String _viewJsp;

  public String getJspDir()
  {
    return _jspDir;
  }

  public String getViewJsp()
  {
    return _viewJsp;
  }
}

/*
 * Stand-in of the course-management server's navigation item (a link of a tool, in a family of
 * links): a row of navigation_item.
 */
package blackboard.data.navigation;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class NavigationItem extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(NavigationItem.class);

  public NavigationItem()
  {
    _bbAttributes.setString("InternalHandle", null);
    _bbAttributes.setString("Label", null);
    _bbAttributes.setString("Description", null);
    _bbAttributes.setString("Family", null);
    _bbAttributes.setString("Application", null);
    _bbAttributes.setString("Href", null);
  }

  public String getLabel()
  {
    return _bbAttributes.getSafeString("Label");
  }

  public String getHref()
  {
    return _bbAttributes.getSafeString("Href");
  }
}

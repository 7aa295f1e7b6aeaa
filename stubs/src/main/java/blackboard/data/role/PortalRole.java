/*
 * Stand-in of the course-management server's institution role: a row of institution_roles.
 */
package blackboard.data.role;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class PortalRole extends BbObject
{
  private static final long serialVersionUID = 1L;
  public static final DataType DATA_TYPE = new DataType(PortalRole.class);

  public PortalRole()
  {
    _bbAttributes.setString("RoleID", null);
    _bbAttributes.setString("RoleName", null);
  }

  public String getRoleID()
  {
    return _bbAttributes.getSafeString("RoleID");
  }

  public String getRoleName()
  {
    return _bbAttributes.getSafeString("RoleName");
  }
}

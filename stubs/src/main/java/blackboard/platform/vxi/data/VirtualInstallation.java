/*
 * Stand-in of the course-management server's virtual installation (the stand-in server has one).
 */
package blackboard.platform.vxi.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

public class VirtualInstallation
{
  public static final DataType DATA_TYPE = new DataType(VirtualInstallation.class);

  private final Id _id;

  public VirtualInstallation(Id id)
  {
    _id = id;
  }

  public Id getId()
  {
    return _id;
  }
}

/*
 * Stand-in of the course-management server's virtual installation (one per stand-in server, from the
 * settings).
 */
package blackboard.platform.vxi.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

public class VirtualInstallation
{
  public static final DataType DATA_TYPE = new DataType(VirtualInstallation.class);

  private final Id _id;
  private final String _bbUid;

  public VirtualInstallation(Id id, String bbUid)
  {
    _id = id;
    _bbUid = bbUid;
  }

  public Id getId()
  {
    return _id;
  }

  public String getBbUid()
  {
    return _bbUid;
  }
}

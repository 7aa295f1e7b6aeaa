/*
 * Stand-in of the course-management server's virtual host (the host name of a virtual installation).
 */
package blackboard.platform.vxi.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

public class VirtualHost
{
  public static final DataType DATA_TYPE = new DataType(VirtualHost.class);

  private final Id _id;
  private final Id _virtualInstallationId;
  private final String _hostname;

  public VirtualHost(Id id, Id virtualInstallationId, String hostname)
  {
    _id = id;
    _virtualInstallationId = virtualInstallationId;
    _hostname = hostname;
  }

  public Id getId()
  {
    return _id;
  }

  public Id getVirtualInstallationId()
  {
    return _virtualInstallationId;
  }

  public String getHostname()
  {
    return _hostname;
  }
}

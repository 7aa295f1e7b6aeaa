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
  private final String _hostname;

  public VirtualHost(Id id, String hostname)
  {
    _id = id;
    _hostname = hostname;
  }

  public Id getId()
  {
    return _id;
  }

  public String getHostname()
  {
    return _hostname;
  }
}

/*
 * Stand-in of the course-management server's virtual-installation manager factory. The stand-in
 * server has exactly one virtual installation with one virtual host, whose name is setting
 * "bbconfig.vi.hostname".
 */
package blackboard.platform.vxi.service;

import blackboard.persist.Id;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.util.Collections;
import java.util.List;

public class VirtualInstallationManagerFactory
{
  private static VirtualInstallationManager _instance;

  public static synchronized VirtualInstallationManager getInstance()
  {
    if (_instance == null)
    {
      ConfigurationService config = ConfigurationServiceFactory.getInstance();
      VirtualInstallation vi = new VirtualInstallation(Id.generateId(VirtualInstallation.DATA_TYPE, 1));
      VirtualHost host = new VirtualHost(Id.generateId(VirtualHost.DATA_TYPE, 1),
                                         config.getBbProperty("bbconfig.vi.hostname", "localhost"));
      _instance = new SingleInstallationManager(vi, host);
    }
    return _instance;
  }

  private static class SingleInstallationManager implements VirtualInstallationManager
  {
    private final VirtualInstallation _vi;
    private final VirtualHost _host;

    SingleInstallationManager(VirtualInstallation vi, VirtualHost host)
    {
      _vi = vi;
      _host = host;
    }

    public List<VirtualInstallation> getAllVirtualInstallations()
    {
      return Collections.singletonList(_vi);
    }

    public VirtualInstallation getDefaultVirtualInstallation()
    {
      return _vi;
    }

    public VirtualHost getDefaultVirtualHost()
    {
      return _host;
    }

    public List<VirtualHost> getVirtualHosts(VirtualInstallation vi)
    {
      if (vi != null && _vi.getId().equals(vi.getId()))
      {
        return Collections.singletonList(_host);
      }
      return Collections.emptyList();
    }

    public VirtualHost getVirtualHost(Id vhostId)
    {
      return _host.getId().equals(vhostId) ? _host : null;
    }
  }
}

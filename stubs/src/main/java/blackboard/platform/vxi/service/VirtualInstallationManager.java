/*
 * Stand-in of the course-management server's virtual-installation manager.
 */
package blackboard.platform.vxi.service;

import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.util.List;

public interface VirtualInstallationManager
{
  List<VirtualInstallation> getAllVirtualInstallations();

  VirtualInstallation getDefaultVirtualInstallation();

  VirtualHost getDefaultVirtualHost();

  List<VirtualHost> getVirtualHosts(VirtualInstallation vi);

  VirtualHost getVirtualHost(blackboard.persist.Id vhostId);
}

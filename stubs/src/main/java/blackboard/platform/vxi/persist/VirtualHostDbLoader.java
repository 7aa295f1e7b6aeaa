/*
 * Stand-in of the course-management server's virtual-host loader; the hosts come from the
 * virtual-installation manager (settings), not from a table.
 */
package blackboard.platform.vxi.persist;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.platform.vxi.service.VirtualSystemException;

import java.util.List;

public class VirtualHostDbLoader
{
  public static class Default
  {
    private static final VirtualHostDbLoader INSTANCE = new VirtualHostDbLoader();

    public static VirtualHostDbLoader getInstance()
    {
      return INSTANCE;
    }
  }

  public List<VirtualHost> loadAllByVirtualInstallationId(Id viId) throws PersistenceException, VirtualSystemException
  {
    VirtualInstallationManager vim = VirtualInstallationManagerFactory.getInstance();
    for (VirtualInstallation vi : vim.getAllVirtualInstallations())
    {
      if (vi.getId().equals(viId))
      {
        return vim.getVirtualHosts(vi);
      }
    }
    throw new VirtualSystemException("No virtual installation " + viId);
  }
}

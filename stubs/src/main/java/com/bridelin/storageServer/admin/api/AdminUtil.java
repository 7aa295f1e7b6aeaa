// Stand-in of the Bridelin storage server: start-up and shut-down of the server, administrator contexts.
package com.bridelin.storageServer.admin.api;

import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.impl.AdminUser;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;

import java.util.Properties;

public class AdminUtil
{
  /**
   * Loads the parameters. The server reads them from the bridelin.* settings; a parameter file is not used, so
   * the argument is ignored.
   */
  public static void loadParameters(String parameterFile)
  {
    Parameters.setReady(true);
  }

  /** Stops the server: its parameters are no longer ready. */
  public static void shutdownServer(String reason)
  {
    Parameters.setReady(false);
  }

  /** A context of the store's administrator, with the administrator security manager. */
  public static Context getContextForAdmin(String reason)
  {
    Properties properties = new Properties();
    properties.setProperty("reason", reason == null ? "" : reason);
    ContextImpl context = new ContextImpl(new AdminUser(), properties);
    context.setFileSystemSecurityManager6(FileSystemAdminSecurityManager.getInstance());
    return context;
  }
}


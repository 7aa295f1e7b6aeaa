// Stand-in of the Bridelin storage server: the plug-ins named by the bridelin.* settings (one instance each), and the
// installation's set-up (bridelin.setup: static globalSetup(VirtualServer)), run once before the store is first used.
package com.bridelin.storageServer.impl;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.VirusScan2;
import com.bridelin.security.api.PrincipalManagerBase;
import com.bridelin.security.api.SessionManagerBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PlugIns
{
  private static final Map<String, Object> INSTANCES = new HashMap<String, Object>();

  public static PrincipalManagerBase getPrincipalManager()
  {
    return (PrincipalManagerBase) get("bridelin.principalManager");
  }

  public static SessionManagerBase getSessionManager()
  {
    return (SessionManagerBase) get("bridelin.sessionManager");
  }

  /** The virus scanner; null when none is configured. */
  public static VirusScan2 getVirusScanner()
  {
    return (VirusScan2) get("bridelin.virusScanner");
  }

  private static boolean _setUp;

  /** Runs the installation's set-up once per process (later calls, also from within the set-up, return at once). */
  public static synchronized void setUp()
  {
    if (_setUp)
    {
      return;
    }
    _setUp = true;
    String className = ConfigurationServiceFactory.getInstance().getBbProperty("bridelin.setup");
    if (className == null || className.trim().length() == 0)
    {
      return;
    }
    try
    {
      Method globalSetup = Class.forName(className.trim()).getMethod("globalSetup", VirtualServer.class);
      for (VirtualServer vs : VirtualServer.getVirtualServers())
      {
        globalSetup.invoke(null, vs);
      }
    }
    catch (InvocationTargetException e)
    {
      LogServiceFactory.getInstance().logError("The set-up " + className + " failed", e.getCause());
    }
    catch (ReflectiveOperationException e)
    {
      LogServiceFactory.getInstance().logError("Cannot run the set-up " + className, e);
    }
  }

  private static synchronized Object get(String key)
  {
    if (!INSTANCES.containsKey(key))
    {
      String className = ConfigurationServiceFactory.getInstance().getBbProperty(key);
      Object instance = null;
      if (className != null && className.trim().length() > 0)
      {
        try
        {
          instance = Class.forName(className.trim()).newInstance();
        }
        catch (ReflectiveOperationException e)
        {
          throw new IllegalStateException("Cannot create the plug-in " + className + " (" + key + ")", e);
        }
      }
      INSTANCES.put(key, instance);
    }
    Object instance = INSTANCES.get(key);
    if (instance == null && !"bridelin.virusScanner".equals(key))
    {
      throw new IllegalStateException("The setting " + key + " names no plug-in");
    }
    return instance;
  }
}

// Stand-in of the Bridelin storage server: finds the web application module a context runs under.
package com.bridelin.storageServer.api.webApplication;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;

import com.bridelin.common.api.BridelinException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class WebApplicationManager
{
  private static WebApplicationModule MODULE;

  /**
   * The module of the configuration (settings bridelin.webApplicationModule.class/.name; the module class has the
   * constructor (int id, String name, boolean protected, String principalManager, String sessionManager)); every
   * context runs under it.
   */
  public static synchronized WebApplicationModule getWebApplicationModuleFromContextConfig(ContextConfigData p_config)
      throws BridelinException
  {
    if (MODULE == null)
    {
      ConfigurationService l_config = ConfigurationServiceFactory.getInstance();
      String l_className = l_config.getBbProperty("bridelin.webApplicationModule.class");
      if (l_className == null)
      {
        throw new WebApplicationModuleInternalException("Setting bridelin.webApplicationModule.class is missing");
      }
      try
      {
        Constructor<?> l_constructor = Class.forName(l_className).getConstructor(int.class, String.class, boolean.class,
            String.class, String.class);
        MODULE = (WebApplicationModule) l_constructor.newInstance(1,
            l_config.getBbProperty("bridelin.webApplicationModule.name", "CSAppModule"), false,
            l_config.getBbProperty("bridelin.principalManager"), l_config.getBbProperty("bridelin.sessionManager"));
      }
      catch (InvocationTargetException e)
      {
        throw new WebApplicationModuleInternalException("Cannot create web application module " + l_className,
            e.getCause());
      }
      catch (ReflectiveOperationException | ClassCastException e)
      {
        throw new WebApplicationModuleInternalException("Cannot create web application module " + l_className, e);
      }
    }
    return MODULE;
  }
}

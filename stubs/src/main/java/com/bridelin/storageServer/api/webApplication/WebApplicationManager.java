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
  private static String MODULE_NAME;

  /**
   * The module named by the configuration (settings bridelin.webApplicationModule.class/.name; the module
   * class has the constructor (int id, String name, boolean protected, String principalManager, String sessionManager)).
   */
  public static WebApplicationModule getWebApplicationModuleFromContextConfig(ContextConfigData p_config)
      throws BridelinException
  {
    WebApplicationModule l_module = getConfiguredModule();
    String l_name = p_config == null ? null : p_config.getWebApplicationModuleName();
    if (l_name != null && !l_name.equals(MODULE_NAME))
    {
      throw new WebApplicationModuleInternalException("No web application module named " + l_name);
    }
    return l_module;
  }

  private static synchronized WebApplicationModule getConfiguredModule() throws BridelinException
  {
    if (MODULE == null)
    {
      ConfigurationService l_config = ConfigurationServiceFactory.getInstance();
      String l_className = l_config.getBbProperty("bridelin.webApplicationModule.class");
      if (l_className == null)
      {
        throw new WebApplicationModuleInternalException("Setting bridelin.webApplicationModule.class is missing");
      }
      String l_name = l_config.getBbProperty("bridelin.webApplicationModule.name", "CSAppModule");
      try
      {
        Constructor<?> l_constructor = Class.forName(l_className).getConstructor(int.class, String.class, boolean.class,
            String.class, String.class);
        MODULE = (WebApplicationModule) l_constructor.newInstance(1, l_name, false,
            l_config.getBbProperty("bridelin.principalManager"), l_config.getBbProperty("bridelin.sessionManager"));
        MODULE_NAME = l_name;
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

/*
 * Stand-in of the course-management server's factory of the content-system service. On first use it starts
 * the service as the server does: the class registered in the class-path file services.properties is made,
 * initialised with the settings (the registration's keys answered first) and started, once per process.
 */
package blackboard.platform.contentsystem.service;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

public class ContentSystemServiceFactory
{
  public static final String REGISTRATION_RESOURCE = "services.properties";

  private static ContentSystemService _instance;
  private static ContentSystemService _starting;

  public static ContentSystemService getInstance()
  {
    return getService();
  }

  static synchronized ContentSystemService getService()
  {
    if (_instance != null)
    {
      return _instance;
    }
    if (_starting != null)
    {
      // asked again while the service starts (same thread): the initialised service
      return _starting;
    }
    Properties registration = loadRegistration();
    String className = registration.getProperty(ContentSystemService.class.getName());
    if (className == null)
    {
      throw new IllegalStateException("No " + ContentSystemService.class.getName() + " registered in "
                                      + REGISTRATION_RESOURCE);
    }
    ContentSystemService service;
    try
    {
      service = (ContentSystemService) Class.forName(className.trim()).newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("Cannot create the content system service " + className, e);
    }
    service.serviceInit(registrationConfig(registration, ConfigurationServiceFactory.getInstance()));
    _starting = service;
    try
    {
      service.serviceStartup();
      _instance = service;
    }
    finally
    {
      _starting = null;
    }
    return _instance;
  }

  private static Properties loadRegistration()
  {
    Properties props = new Properties();
    ClassLoader loader = ContentSystemServiceFactory.class.getClassLoader();
    InputStream in = loader.getResourceAsStream(REGISTRATION_RESOURCE);
    if (in == null)
    {
      throw new IllegalStateException("Service registration " + REGISTRATION_RESOURCE + " not on the class path");
    }
    try
    {
      try
      {
        props.load(in);
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Cannot read " + REGISTRATION_RESOURCE, e);
    }
    return props;
  }

  /** The settings, with the registration's keys answered first. */
  private static ConfigurationService registrationConfig(final Properties registration,
                                                         final ConfigurationService settings)
  {
    InvocationHandler handler = new InvocationHandler()
    {
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
      {
        String name = method.getName();
        if (name.equals("getBbProperty") && args != null && registration.containsKey(args[0]))
        {
          return registration.getProperty((String) args[0]);
        }
        if (name.equals("getBbProperties") && (args == null || args.length == 0))
        {
          Properties all = new Properties();
          all.putAll(settings.getBbProperties());
          all.putAll(registration);
          return all;
        }
        try
        {
          return method.invoke(settings, args);
        }
        catch (InvocationTargetException e)
        {
          throw e.getCause();
        }
      }
    };
    return (ConfigurationService) Proxy.newProxyInstance(ConfigurationService.class.getClassLoader(),
                                                         new Class<?>[] { ConfigurationService.class }, handler);
  }
}

/*
 * Stand-in of the course-management server's extension registry factory. The registry is filled from
 * the class-path resource extensions.properties: key = extension point id, value = comma-separated
 * class names. Each class is made once per process with its no-arg constructor (a class that cannot
 * be made is logged and left out).
 */
package blackboard.platform.extension.service;

import blackboard.platform.log.LogServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Builds the registry on first getInstance, merging every extensions.properties the class loader
 * lists, later ones overriding a repeated key. Each point's list is built once and cached
 * unmodifiable; instances are shared across points by class name, and a class that cannot be made
 * is tried again when another point lists it.
 */
public class ExtensionRegistryFactory
{
  public static final String REGISTRATION_RESOURCE = "extensions.properties";

  private static ExtensionRegistry _instance;

  public static synchronized ExtensionRegistry getInstance()
  {
    if (_instance == null)
    {
      _instance = new PropertiesExtensionRegistry(load());
    }
    return _instance;
  }

  private static Properties load()
  {
    Properties props = new Properties();
    try
    {
      for (java.net.URL url : Collections.list(ExtensionRegistryFactory.class.getClassLoader()
          .getResources(REGISTRATION_RESOURCE)))
      {
        InputStream in = url.openStream();
        try
        {
          props.load(in);
        }
        finally
        {
          in.close();
        }
      }
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Cannot read " + REGISTRATION_RESOURCE, e);
    }
    return props;
  }

  private static class PropertiesExtensionRegistry implements ExtensionRegistry
  {
    private final Properties _registrations;
    private final Map<String, List<Object>> _extensions = new HashMap<String, List<Object>>();
    private final Map<String, Object> _instances = new HashMap<String, Object>();

    PropertiesExtensionRegistry(Properties registrations)
    {
      _registrations = registrations;
    }

    public <T> Collection<T> getExtensions(String extensionPointId)
    {
      return getExtensions(extensionPointId, true);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Collection<T> getExtensions(String extensionPointId, boolean enabledOnly)
    {
      List<Object> list = _extensions.get(extensionPointId);
      if (list == null)
      {
        list = new ArrayList<Object>();
        String classNames = _registrations.getProperty(extensionPointId, "");
        for (String className : classNames.split(","))
        {
          Object extension = className.trim().length() == 0 ? null : instance(className.trim());
          if (extension != null)
          {
            list.add(extension);
          }
        }
        list = Collections.unmodifiableList(list);
        _extensions.put(extensionPointId, list);
      }
      return (Collection<T>) list;
    }

    public <T> T getExtension(String extensionPointId)
    {
      Collection<T> list = getExtensions(extensionPointId);
      return list.isEmpty() ? null : list.iterator().next();
    }

    /** The one instance of the class; null (logged) when it cannot be made. */
    private Object instance(String className)
    {
      Object obj = _instances.get(className);
      if (obj == null)
      {
        try
        {
          obj = Class.forName(className).newInstance();
          _instances.put(className, obj);
        }
        catch (Exception | LinkageError e)
        {
          LogServiceFactory.getInstance().logError("Cannot make extension " + className, e);
        }
      }
      return obj;
    }
  }
}

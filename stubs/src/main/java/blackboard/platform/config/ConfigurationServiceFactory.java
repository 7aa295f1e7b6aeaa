/*
 * Stand-in for the course-management server's configuration service factory. All settings of both
 * stand-in hosts are read from one properties file: stubs/bb-config.properties, or the file named by
 * the system property "bbconfig.file". A system property of the same name overrides a single setting.
 */
package blackboard.platform.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigurationServiceFactory
{
  public static final String CONFIG_FILE_PROPERTY = "bbconfig.file";
  public static final String DEFAULT_CONFIG_FILE = "stubs/bb-config.properties";

  private static ConfigurationService _instance;

  public static synchronized ConfigurationService getInstance()
  {
    if (_instance == null)
    {
      _instance = new FileConfigurationService(load());
    }
    return _instance;
  }

  private static Properties load()
  {
    Properties props = new Properties();
    File file = new File(System.getProperty(CONFIG_FILE_PROPERTY, DEFAULT_CONFIG_FILE));
    try
    {
      InputStream in = new FileInputStream(file);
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
      throw new IllegalStateException("Cannot read settings file " + file.getAbsolutePath(), e);
    }
    for (String key : System.getProperties().stringPropertyNames())
    {
      if (props.containsKey(key))
      {
        props.setProperty(key, System.getProperty(key));
      }
    }
    return props;
  }

  private static class FileConfigurationService implements ConfigurationService
  {
    private final Properties _props;

    FileConfigurationService(Properties props)
    {
      _props = props;
    }

    public String getBbProperty(String key)
    {
      return _props.getProperty(key);
    }

    public String getBbProperty(String key, String defaultValue)
    {
      return _props.getProperty(key, defaultValue);
    }

    public Properties getBbProperties()
    {
      return _props;
    }

    public File getBlackboardDir()
    {
      return new File(_props.getProperty("bbconfig.basedir", "."));
    }
  }
}

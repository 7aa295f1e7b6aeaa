/*
 * Stand-in of the course-management server's Velocity engine factory.
 */
package blackboard.platform.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

public class TemplateFactoryUtil
{
  /**
   * A Velocity engine set up by the properties file; keys "<name>.<velocity key>" apply to this engine only
   * (e.g. "<name>.resource.loader.class"). Without any resource loader set, templates come from the class path.
   */
  public static VelocityEngine createVelocityEngine(File config, String name)
  {
    Properties props = new Properties();
    try
    {
      InputStream in = new FileInputStream(config);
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
      throw new IllegalStateException("Cannot read Velocity settings " + config.getAbsolutePath(), e);
    }
    Properties engineProps = new Properties();
    String prefix = name + ".";
    for (String key : props.stringPropertyNames())
    {
      if (!key.startsWith(prefix))
      {
        engineProps.setProperty(key, props.getProperty(key));
      }
    }
    for (String key : props.stringPropertyNames())
    {
      if (key.startsWith(prefix))
      {
        engineProps.setProperty(key.substring(prefix.length()), props.getProperty(key));
      }
    }
    if (!engineProps.containsKey(RuntimeConstants.RESOURCE_LOADER))
    {
      engineProps.setProperty(RuntimeConstants.RESOURCE_LOADER, "classpath");
      engineProps.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
    }
    if (!engineProps.containsKey(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS))
    {
      engineProps.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
    }
    try
    {
      VelocityEngine engine = new VelocityEngine();
      engine.init(engineProps);
      return engine;
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot start the Velocity engine " + name, e);
    }
  }
}

/*
 * Stand-in of the course-management server's factory of the content-system service. On first use it starts
 * the service as the server does: the class registered in the class-path file services.properties is made,
 * initialised with the settings (the registration's keys answered first) and started, once per process.
 * Then the timer tasks the registration names are scheduled on a daemon timer, each first run one period later.
 */
package blackboard.platform.contentsystem.service;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.impl.services.task.VISpecificTimerTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class ContentSystemServiceFactory
{
  public static final String REGISTRATION_RESOURCE = "services.properties";
  /** Registration key: comma-separated "class[:period in ms]"; without a period, the task's own (VISpecificTimerTask). */
  public static final String TIMER_TASKS = "blackboard.platform.timerTasks";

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
      scheduleTimerTasks(registration.getProperty(TIMER_TASKS, "").trim());
    }
    finally
    {
      _starting = null;
    }
    return _instance;
  }

  private static void scheduleTimerTasks(String tasks)
  {
    Timer timer = new Timer("timer-tasks", true);
    for (String entry : tasks.isEmpty() ? new String[0] : tasks.split("\\s*,\\s*"))
    {
      String[] parts = entry.split(":");
      try
      {
        TimerTask task = (TimerTask) Class.forName(parts[0]).newInstance();
        long period = parts.length > 1 ? Long.parseLong(parts[1]) : ((VISpecificTimerTask) task).getPeriod();
        timer.schedule(task, period, period);
      }
      catch (ReflectiveOperationException e)
      {
        throw new IllegalStateException("Cannot create the timer task " + parts[0], e);
      }
    }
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
    return new ConfigurationService()
    {
      public String getBbProperty(String key)
      {
        return registration.getProperty(key, settings.getBbProperty(key));
      }

      public String getBbProperty(String key, String defaultValue)
      {
        return registration.getProperty(key, settings.getBbProperty(key, defaultValue));
      }

      public Properties getBbProperties()
      {
        Properties all = new Properties();
        all.putAll(settings.getBbProperties());
        all.putAll(registration);
        return all;
      }

      public File getBlackboardDir()
      {
        return settings.getBlackboardDir();
      }
    };
  }
}

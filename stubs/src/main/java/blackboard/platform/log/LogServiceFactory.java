/*
 * Stand-in of the course-management server's log service factory. The default log writes to standard
 * error at the level of setting "bbconfig.log.level" (ERROR, WARNING, INFORMATION or DEBUG; default
 * WARNING).
 */
package blackboard.platform.log;

import blackboard.platform.BbServiceException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogServiceFactory
{
  private static LogService _instance;

  public static synchronized LogService getInstance()
  {
    if (_instance == null)
    {
      ConfigurationService config = ConfigurationServiceFactory.getInstance();
      LogService.Verbosity level;
      try
      {
        level = LogService.Verbosity.valueOf(config.getBbProperty("bbconfig.log.level", "WARNING").trim().toUpperCase());
      }
      catch (IllegalArgumentException e)
      {
        level = LogService.Verbosity.DEFAULT;
      }
      _instance = new LogServiceImpl(new File(config.getBbProperty("bbconfig.log.dir", "data")),
                                     new PrintWriter(new OutputStreamWriter(System.err), true), level);
    }
    return _instance;
  }

  private static class WriterLog implements Log
  {
    private final PrintWriter _out;
    private volatile LogService.Verbosity _level;

    WriterLog(PrintWriter out, LogService.Verbosity level)
    {
      _out = out;
      _level = level;
    }

    public void log(String message, LogService.Verbosity level)
    {
      log(message, null, level);
    }

    public void log(String message, Throwable error, LogService.Verbosity level)
    {
      if (!_level.implies(level))
      {
        return;
      }
      synchronized (_out)
      {
        _out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " - " + level + " - " + message);
        if (error != null)
        {
          error.printStackTrace(_out);
        }
        _out.flush();
      }
    }

    public void logError(String message)
    {
      log(message, null, LogService.Verbosity.ERROR);
    }

    public void logError(String message, Throwable error)
    {
      log(message, error, LogService.Verbosity.ERROR);
    }

    public void logWarning(String message)
    {
      log(message, null, LogService.Verbosity.WARNING);
    }

    public void logWarning(String message, Throwable error)
    {
      log(message, error, LogService.Verbosity.WARNING);
    }

    public void logInfo(String message)
    {
      log(message, null, LogService.Verbosity.INFORMATION);
    }

    public void logInfo(String message, Throwable error)
    {
      log(message, error, LogService.Verbosity.INFORMATION);
    }

    public void logDebug(String message)
    {
      log(message, null, LogService.Verbosity.DEBUG);
    }

    public void logDebug(String message, Throwable error)
    {
      log(message, error, LogService.Verbosity.DEBUG);
    }

    public LogService.Verbosity getVerbosityLevel()
    {
      return _level;
    }

    public void setVerbosityLevel(LogService.Verbosity level)
    {
      _level = level;
    }
  }

  private static class LogServiceImpl extends WriterLog implements LogService
  {
    private final File _logDir;
    private final Map<String, Log> _fileLogs = new ConcurrentHashMap<String, Log>();

    LogServiceImpl(File logDir, PrintWriter out, LogService.Verbosity level)
    {
      super(out, level);
      _logDir = logDir;
    }

    public Log getDefaultLog()
    {
      return this;
    }

    public Log getConfiguredLog(String name)
    {
      return _fileLogs.get(name);
    }

    public void defineNewFileLog(String name, String path, LogService.Verbosity level, boolean append)
        throws BbServiceException
    {
      File file = new File(path);
      if (!file.isAbsolute())
      {
        file = new File(_logDir, path);
      }
      try
      {
        file.getAbsoluteFile().getParentFile().mkdirs();
        PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8"), true);
        _fileLogs.put(name, new WriterLog(out, level));
      }
      catch (IOException e)
      {
        throw new BbServiceException("Cannot open log file " + file.getAbsolutePath(), e);
      }
    }
  }
}

/*
 * Writes labelled messages to a dedicated file log for a copied-files repair tool.
 * initializeLogging registers that file log with the platform log service if none is configured
 * yet. Each later log call looks the log up again and sets it to information verbosity. If the
 * lookup finds nothing, the message is silently dropped; otherwise the level's label is prepended
 * and the matching Log method is called.
 */
package blackboard.cms.commandline;

import blackboard.platform.BbServiceException;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

public class RepairCopiedFilesToolLogger
{
  /**
   * Directory part of the log path; initializeLogging and getLogger each append the same file
   * name, so both must change together.
   */
  private static final String LOG_PATH = "logs/repair-copied-files/";
  private static final String INFO = "Info: ";
  private static final String WARNING = "Warning: ";
  private static final String ERROR = "Error:";
  private static final String DEBUG = "Debug:";

  private static final LogService _logService = LogServiceFactory.getInstance();
  /**
   * The instance holds no fields of its own, so one eagerly built object serves every caller.
   */
  private static final RepairCopiedFilesToolLogger _instance = new RepairCopiedFilesToolLogger();

  public static RepairCopiedFilesToolLogger getInstance()
  {
    return _instance;
  }

  /**
   * Call before logging; until the log is defined, every log call returns without output. An
   * existing configured log is reused, and a definition failure goes to the default log and is
   * swallowed.
   */
  public static void initializeLogging()
  {
      final String logFilePath = LOG_PATH + "repair_copied_files_tool.log";
      Log log = _logService.getConfiguredLog(logFilePath);
      try
      {
          if (log == null)
          {
              _logService.defineNewFileLog(logFilePath, logFilePath, LogService.Verbosity.DEFAULT, false);            
          }
      }
      catch (BbServiceException e)
      {
          _logService.getDefaultLog().logError("Failed to create copied files repair log file " + logFilePath, e);
      }
  }
    
  private Log getLogger()
  {
      // Looked up on every call rather than cached, and verbosity is reset to information each
      // time.
      Log logger = _logService.getConfiguredLog(LOG_PATH + "repair_copied_files_tool.log");
      if (logger != null)
          logger.setVerbosityLevel(LogService.Verbosity.INFORMATION);
      return logger;
  }
    
  private String constructMessage(final String prefix, String message)
  {
      // For example, prefix "Info: " and message "done" give "Info:  done".
      return prefix + " " + message;
  }
  
  public void logInfo(final String message)
  {
      logInfo(message, null);
  }

  public void logInfo(String message, Throwable error)
  {
    Log log = getLogger();
    if (log == null)
      return;

    message = constructMessage(INFO, message);

    // A null error selects the one-argument Log overload.
    if (error == null)
      log.logInfo(message);
    else
      log.logInfo(message, error);
  }
  
  public void logWarning(final String message)
  {
      logWarning(message, null);
  }

  public void logWarning(String message, Throwable error)
  {
    Log log = getLogger();
    if (log == null)
      return;

    message = constructMessage(WARNING, message);

    if (error == null)
      log.logWarning(message);
    else
      log.logWarning(message, error);
  }
  
  public void logError(final String message)
  {
      logError(message, null);
  }

  public void logError(String message, Throwable error)
  {
    Log log = getLogger();
    if (log == null)
      return;

    message = constructMessage(ERROR, message);
    
    if (error == null)
      log.logError(message);
    else
      log.logError(message, error);
  }
  
  public void logDebug(final String message)
  {
      logDebug(message, null);
  }

  public void logDebug(String message, Throwable error)
  {
    Log log = getLogger();
    if (log == null)
      return;

    message = constructMessage(DEBUG, message);
    
    if (error == null)
      log.logDebug(message);
    else
      log.logDebug(message, error);
  }

}

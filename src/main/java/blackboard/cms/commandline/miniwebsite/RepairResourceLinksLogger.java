/*
 * Writes the repair tool's messages to one dedicated file log, reached through a single shared
 * instance. initializeLogging must run first. It defines the file log only when none is configured
 * yet under the path. Each log method then looks that log up again on every call and sets its
 * verbosity to INFORMATION. Each message gets a level prefix and is sent with or without its
 * throwable. When the lookup finds no log, every log method returns without writing, so messages
 * sent before the log is defined are dropped.
 */
package blackboard.cms.commandline.miniwebsite;

import blackboard.platform.BbServiceException;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

public class RepairResourceLinksLogger {

  /**
   * Combined with LOG_PATH, this forms the one key used both to define and to look up the log:
   * "logs/repair-resource-links/repair-resource-links-tool.log".
   */
  private static final String LOG_FILE_NAME = "repair-resource-links-tool.log";
  private static final String LOG_PATH = "logs/repair-resource-links/";

  private static final String INFO = "Info: ";
  private static final String WARNING = "Warning: ";
  private static final String ERROR = "Error:";
  private static final String DEBUG = "Debug:";

  private static final LogService _logService = LogServiceFactory.getInstance();

  private static final RepairResourceLinksLogger _instance = new RepairResourceLinksLogger();

  public static RepairResourceLinksLogger getInstance() {
    return _instance;
  }

  public static void initializeLogging() {
    String logFilePath = LOG_PATH + LOG_FILE_NAME;
    Log log = _logService.getConfiguredLog(logFilePath);

    try {
      if (log == null) {
        // A definition failure is written to the platform default log rather than thrown, so the
        // caller carries on.
        _logService.defineNewFileLog(logFilePath, logFilePath, LogService.Verbosity.DEFAULT, false);
      }
    }
    catch (BbServiceException e) {
      _logService.getDefaultLog().logError("Failed to create Repair Resource Links tool log file " + logFilePath, e);
    }
  }

  private Log getLogger() {
    Log logger = _logService.getConfiguredLog(LOG_PATH + LOG_FILE_NAME);

    if (logger != null) {
      // This is reapplied on every lookup, so the DEFAULT verbosity given at definition is
      // replaced before each write.
      logger.setVerbosityLevel(LogService.Verbosity.INFORMATION);
    }

    return logger;
  }

  private String constructMessage(String prefix, String message) {
    // The prefix and message are joined with one space: prefix "Error:" and message "disk full"
    // give "Error: disk full".
    return prefix + " " + message;
  }

  public void logInfo(String message) {
    logInfo(message, null);
  }

  public void logInfo(String message, Throwable cause) {
    Log log = getLogger();

    if (log == null) {
      return;
    }

    message = constructMessage(INFO, message);

    if (cause == null) {
      log.logInfo(message);
    }
    else {
      log.logInfo(message, cause);
    }
  }

  public void logWarning(String message) {
    logWarning(message, null);
  }

  public void logWarning(String message, Throwable cause) {
    Log log = getLogger();

    if (log == null) {
      return;
    }
    message = constructMessage(WARNING, message);

    if (cause == null) {
      log.logWarning(message);
    }
    else {
      log.logWarning(message, cause);
    }
  }

  public void logError(String message) {
    logError(message, null);
  }

  public void logError(String message, Throwable cause) {
    Log log = getLogger();

    if (log == null) {
      return;
    }

    message = constructMessage(ERROR, message);

    if (cause == null) {
      log.logError(message);
    }
    else {
      log.logError(message, cause);
    }
  }

  public void logDebug(String message) {
    logDebug(message, null);
  }

  public void logDebug(String message, Throwable cause) {
    Log log = getLogger();

    if (log == null) {
      return;
    }
    message = constructMessage(DEBUG, message);

    if (cause == null) {
      log.logDebug(message);
    }
    else {
      log.logDebug(message, cause);
    }
  }
}

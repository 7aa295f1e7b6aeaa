/*
 * Stand-in of the course-management server's log.
 */
package blackboard.platform.log;

public interface Log
{
  void log(String message, LogService.Verbosity level);

  void log(String message, Throwable error, LogService.Verbosity level);

  void logError(String message);

  void logError(String message, Throwable error);

  void logWarning(String message);

  void logWarning(String message, Throwable error);

  void logInfo(String message);

  void logInfo(String message, Throwable error);

  void logDebug(String message);

  void logDebug(String message, Throwable error);

  LogService.Verbosity getVerbosityLevel();

  void setVerbosityLevel(LogService.Verbosity level);
}

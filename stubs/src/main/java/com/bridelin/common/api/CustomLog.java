// Stand-in of the Bridelin storage server: base of the named custom logs (written to the host's log).
package com.bridelin.common.api;

import blackboard.platform.log.LogServiceFactory;

public class CustomLog
{
  protected static String m_name = "Bridelin";
  protected static boolean m_bTraceOn = false;

  public static void logTrace(String name, String location, String message)
  {
    LogServiceFactory.getInstance().logDebug(format(name, location, message));
  }

  public static void logInfo(String name, String location, String message)
  {
    LogServiceFactory.getInstance().logInfo(format(name, location, message));
  }

  public static void logInfo(String name, String location, String message, Exception exception)
  {
    LogServiceFactory.getInstance().logInfo(format(name, location, message), exception);
  }

  public static void logError(String name, String location, String message)
  {
    LogServiceFactory.getInstance().logError(format(name, location, message));
  }

  public static void logError(String name, String location, String message, Exception exception)
  {
    LogServiceFactory.getInstance().logError(format(name, location, message), exception);
  }

  private static String format(String name, String location, String message)
  {
    return "[" + name + "] " + location + ": " + message;
  }
}

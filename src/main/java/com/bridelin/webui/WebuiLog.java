package com.bridelin.webui;

import com.bridelin.common.api.CustomLog;

/**
 * Custom log class that deals primarily with logging for WEBUI interactions, e.g. progress logging of a 'find'.
 * 
 *
 */
public class WebuiLog extends CustomLog
{

  // the name for the custom log
  static
  {
    // These static fields are inherited rather than declared here. The values are set when
    // WebuiLog is first initialized, and every log call below uses "WebUI" as the log name.
    m_name = "WebUI";
    m_bTraceOn = false;
  }

  /**
   * Log traceing information
   * @param p_location location in calling method.
   * @param p_message tracing comment.
   */
  public static void logTrace(String p_location, String p_message)
  {
    // Trace is switched off in the static block, so this does nothing unless the flag is changed
    // elsewhere.
    if (m_bTraceOn)
    {
      CustomLog.logTrace(m_name, p_location, p_message);
    }
  }

  /**
   * Log information
   * @param p_location location in calling method.
   * @param p_message comment.
   */
  public static void logInfo(String p_location, String p_message)
  {
    // Info and error messages are always forwarded, with no flag check.
    CustomLog.logInfo(m_name, p_location, p_message);
  }

  /**
   * Log error
   * @param p_location location in calling method.
   * @param p_message comment.
   */
  public static void logError(String p_location, String p_message)
  {
    CustomLog.logError(m_name, p_location, p_message);
  }

  /**
   * Log information
   * @param p_location location in calling method.
   * @param p_message comment.
   * @param p_exception information about a related exception.
   */
  public static void logInfo(String p_location, String p_message, Exception p_exception)
  {
    CustomLog.logInfo(m_name, p_location, p_message, p_exception);
  }

  /**
   * Log error
   * @param p_location location in calling method.
   * @param p_message comment.
   * @param p_exception information about a related exception.
   */
  public static void logError(String p_location, String p_message, Exception p_exception)
  {
    CustomLog.logError(m_name, p_location, p_message, p_exception);
  }
}

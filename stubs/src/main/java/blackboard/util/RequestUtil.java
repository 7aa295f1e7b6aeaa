/*
 * Stand-in of the course-management server's request helpers.
 */
package blackboard.util;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil
{
  /** Whether a request value is given: not null, not empty and not the text "null". */
  public static boolean isNotNull(String value)
  {
    return StringUtil.notEmpty(value) && !"null".equalsIgnoreCase(value.trim());
  }

  /** Whether the request comes from the Blackboard Drive client (its User-Agent names it). */
  public static boolean isRequestFromBbDrive(HttpServletRequest request)
  {
    String agent = request == null ? null : request.getHeader("User-Agent");
    return agent != null && agent.contains("Blackboard Drive");
  }
}

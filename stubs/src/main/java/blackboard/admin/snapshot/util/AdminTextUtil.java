/*
 * Stand-in of the course-management server's text helper of the administration tools.
 */
package blackboard.admin.snapshot.util;

public class AdminTextUtil
{
  /** A duration in milliseconds as "h:mm:ss.SSS". */
  public static String getInterval(long millis)
  {
    long h = millis / 3600000;
    long m = millis / 60000 % 60;
    long s = millis / 1000 % 60;
    return String.format("%d:%02d:%02d.%03d", h, m, s, millis % 1000);
  }
}

/*
 * Stand-in of the course-management server's platform helpers.
 */
package blackboard.util;

public class PlatformUtil
{
  public static String convertToForwardSlashes(String path)
  {
    return path == null ? null : path.replace('\\', '/');
  }
}

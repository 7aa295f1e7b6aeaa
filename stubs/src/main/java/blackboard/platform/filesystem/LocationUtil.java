/*
 * Stand-in of the course-management server's location helper.
 */
package blackboard.platform.filesystem;

import java.io.File;

public class LocationUtil
{
  /**
   * The path of a file or folder relative to the folder of the course, starting with "/": works for the
   * course's folder on disk (.../courses/1/<courseId>/x) and for content-system paths (/internal/courses/<courseId>/x).
   */
  public static String getRelativeLink(String courseId, File file)
  {
    String path = ("/" + file.getPath().replace('\\', '/')).replaceAll("/+", "/");
    path = path.replace("/courses/1/" + courseId, "/courses/" + courseId);
    String marker = "/courses/" + courseId;
    int at = path.indexOf(marker + "/");
    if (at >= 0)
    {
      return path.substring(at + marker.length());
    }
    if (path.endsWith(marker))
    {
      return "/";
    }
    return path;
  }
}

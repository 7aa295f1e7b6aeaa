/*
 * Stand-in of the course-management server's general helpers.
 */
package blackboard.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GeneralUtil
{
  /** A time stamp for log and report file names: yyyyMMdd_HHmmss. */
  public static String logFileTimeStamp()
  {
    return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
  }
}

/*
 * Stand-in of the course-management server's I/O helpers.
 */
package blackboard.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil
{
  /** Closes the stream, reader or writer (null allowed), ignoring errors. */
  public static void silentClose(Closeable c)
  {
    if (c != null)
    {
      try
      {
        c.close();
      }
      catch (IOException e)
      {
        // closing is best effort
      }
    }
  }
}

/*
 * Stand-in for the course-management server's logger that puts the time before each line.
 */
package blackboard.db.logging;

import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampLogger extends Logger
{
  private final Logger _target;

  public TimestampLogger(Logger target)
  {
    _target = target;
  }

  protected void write(String line)
  {
    _target.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + line);
  }

  public PrintStream stream()
  {
    return _target.stream();
  }

  public void close() throws IOException
  {
    _target.close();
  }
}

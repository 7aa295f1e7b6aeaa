/*
 * Stand-in for the course-management server's logger that writes to a stream.
 */
package blackboard.db.logging;

import java.io.PrintStream;

public class StreamLogger extends Logger
{
  private final PrintStream _out;

  public StreamLogger(PrintStream out)
  {
    _out = out;
  }

  protected void write(String line)
  {
    _out.println(line);
  }

  public PrintStream stream()
  {
    return _out;
  }

  public void close()
  {
    _out.flush();
  }
}

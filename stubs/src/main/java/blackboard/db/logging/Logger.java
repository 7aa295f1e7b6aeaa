/*
 * Stand-in for the course-management server's logger of command-line tools.
 */
package blackboard.db.logging;

import java.io.IOException;
import java.io.PrintStream;

public abstract class Logger
{
  /** Writes one line of the log. */
  protected abstract void write(String line);

  /** The stream under this logger, for callers that print to it directly. */
  public abstract PrintStream stream();

  public abstract void close() throws IOException;

  public void info(String message)
  {
    write("INFO: " + message);
  }

  public void warning(String message)
  {
    write("WARNING: " + message);
  }

  public void error(String message)
  {
    write("ERROR: " + message);
  }

  public void error(Throwable t)
  {
    write("ERROR: " + t);
    t.printStackTrace(stream());
  }
}

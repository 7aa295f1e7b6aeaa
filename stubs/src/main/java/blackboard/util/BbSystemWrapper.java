/*
 * Stand-in of the course-management server's console wrapper: messages of the command-line tools go to
 * the console even when System.out has been redirected.
 */
package blackboard.util;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class BbSystemWrapper
{
  private static final PrintStream CONSOLE = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

  public static void println(String message)
  {
    CONSOLE.println(message);
  }
}

/*
 * Stand-in of the course-management server's log service: a default log (standard error) and named
 * file logs.
 */
package blackboard.platform.log;

import blackboard.platform.BbServiceException;

public interface LogService extends Log
{
  /** Levels of messages; a log of one level writes the messages of that level and the more severe ones. */
  enum Verbosity
  {
    ERROR, WARNING, INFORMATION, DEBUG;

    /** The level of a log when none is named. */
    public static final Verbosity DEFAULT = WARNING;

    /** Whether a log of this level writes messages of the given level. */
    public boolean implies(Verbosity level)
    {
      return level.ordinal() <= ordinal();
    }
  }

  Log getDefaultLog();

  /** The file log defined under the name, or null. */
  Log getConfiguredLog(String name);

  /** Defines a file log; a relative path is taken in the folder of setting bbconfig.log.dir. */
  void defineNewFileLog(String name, String path, Verbosity level, boolean append) throws BbServiceException;
}

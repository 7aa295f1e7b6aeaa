/*
 * Turns any throwable into a CSFileSystemException, which callers can throw since it is returned
 * as a RuntimeException.
 */
package blackboard.cms.util;

import blackboard.cms.filesystem.CSFileSystemException;

import java.security.PrivilegedActionException;

/**
 * Converts arbitrary throwables into CSFileSystemException, unwrapping PrivilegedActionException.
 */
public class CSExceptionUtil
{

  public static RuntimeException castToCSFileSystemException(Throwable e) throws CSFileSystemException
  {
    if (e instanceof CSFileSystemException)
    {
      // An existing CSFileSystemException is returned as is, so it is not wrapped twice.
      return (CSFileSystemException) e;
    }
    else if (e instanceof PrivilegedActionException)
    {
      // Recurses on the exception the privileged action threw, so that exception is what gets
      // returned or wrapped.
      return castToCSFileSystemException(((PrivilegedActionException) e).getException());
    }
    else
    {
      return new CSFileSystemException(e);
    }
  }

}

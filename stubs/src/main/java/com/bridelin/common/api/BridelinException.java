// Stand-in of the Bridelin storage server: the root of its checked exceptions.
package com.bridelin.common.api;

public class BridelinException extends Exception
{
  public BridelinException(String message)
  {
    super(message);
  }

  public BridelinException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
